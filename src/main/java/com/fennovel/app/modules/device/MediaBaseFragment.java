/*
 * Base for the pages of MediaVideoDetailsActivity: each fragment is registered on the default
 * EventBus while attached, sends file deletes through ServiceProcessProxy and handles the delete
 * reply. A subclass's delete() calls deleteUserFile, which shows a progress dialog and remembers
 * the file key; onEventMainThread closes the dialog and, on success, posts the key and this
 * fragment for other listeners. Progress-dialog helpers close any earlier dialog of this fragment
 * before showing a new one.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.WaitProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class MediaBaseFragment extends Fragment {
	public boolean mIsshow = true;
	public static String SHARE_FILE_FLAG = "share_";
	public static final String ACTION_SAVE_FILE = "SAVE_FILE";
	public static final String ACTION_SHARE_FILE = "SHARE_FILE";

	public static final int ON_FILE_SAVE_COMPLETE = 0x01;
	public static final int ON_FILE_SAVE_FAILED = 0x02;
	public static final int ON_SOURCE_FILE_GET_SUCCESSFUL = 0x03;
	public static final int ON_SOURCE_FILE_GET_FAILED = 0x04;
	protected WaitProgressDialog mProgressDialog = null;
	/**
	 * Non-null only while a delete sent by this fragment awaits its reply.
	 */
	private String mKey;
	private MediaVideoDetailsActivity mMediaVideoDetailsActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be MediaVideoDetailsActivity; any other host makes this cast throw
		// ClassCastException.
		mMediaVideoDetailsActivity = (MediaVideoDetailsActivity) context;
		// Registration here is paired with unregister in onDetach, so bus events stop reaching the
		// fragment once it is detached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void deleteUserFile(String deviceid, String key, int status) {

		showProgressDialog("删除中~");
		// The key is stored before the call so the reply can be matched to this page.
		mKey = key;
		try {
			Log.e("yzy", "deleteUserFile: 81------------------");
			ServiceProcessProxy.getInstance().Method("delete_Device_FIle_By_FileId", deviceid, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(EventBusModel<PackageModel<List<PhotoVieoData>>> event) {

		// Success is handled only when the activity's isClickToCel is set, and only by the page
		// that sent the delete (its mKey is set); resetting both makes the reply apply to that one
		// fragment among the pages sharing the bus.
		if (event.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId")) && mMediaVideoDetailsActivity.isClickToCel && mKey != null) {// 删除
			closeProgressDialog();
			Log.e("yzy", "onEventMainThread:响应92 ");
			mMediaVideoDetailsActivity.isClickToCel = false;
			String key = mKey;
			mKey = null;

			if (event.getCode() == 0) {
				ToastUtil.showToast(getActivity(), "删除成功!");
				// Listeners elsewhere receive the deleted key under "entity" and this page under
				// "fragment".
				EventBus.getDefault().post(new EventBusModel<>("entity", key));
				EventBus.getDefault().post(new EventBusModel<>("fragment", this));
			} else {
				ToastUtil.showToast(getActivity(), "删除失败");
			}
		} else if (event.flag.equals(C.message.getFailureFlag("delete_Device_FIle_By_FileId")) && mKey != null) { // 删除
			closeProgressDialog();
			mMediaVideoDetailsActivity.isClickToCel = false;
			mKey = null;
			ToastUtil.showToast(getActivity(), "删除失败");
		}
	}

	abstract public void delete();

	public void showProgressDialog(String message, boolean canBack) {
		// Closing first keeps a second call from leaving the earlier dialog on screen.
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(getActivity(), message, canBack);
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId), true);
	}

	public void showProgressDialog(int resId, boolean canBack) {
		showProgressDialog(getString(resId), canBack);
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void onEvent(String msg) {

	}

}
