/*
 * Displays one device photo inside MediaVideoDetailsActivity's pager, loading it with Glide from
 * Constant.IMG_HOST plus the file key, and offers save, share and delete. When no cached copy
 * exists, save and share both download the image into C.MEDIA_PATH through DownLoadManager;
 * mObserver watches that download and renames the result to the entity's file name, while isSaving
 * blocks further taps. Share sends the cached file through a chooser once it exists. Arguments
 * from newInstance are read in onAttach; the observer is added in onCreateView and removed in
 * onDestroyView.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileUtils;
import com.fennovel.app.utils.yzydownloads.DataObserver;
import com.fennovel.app.utils.yzydownloads.DownLoadEntity;
import com.fennovel.app.utils.yzydownloads.DownLoadManager;
import com.fennovel.app.views.CommonDialog;
import com.fennovel.app.views.NavigationView;

import java.io.File;

public class MediaPhotoDetailFragment extends MediaBaseFragment implements View.OnClickListener {

	private ImageView mImg;

	private UserFileEntity mEntity;
	private String mAction;
	private int mIndex;
	private NavigationView mNv;
	private ImageButton saveButton, shareButton;
	private View mToolParent;

	/**
	 * Set when a download starts; cleared by the observer on completion or by any handled message.
	 */
	private boolean isSaving = false;//正在保存文件
	private String mTargetFileParentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();//目标文件保存路径
	private DownLoadEntity mDownLoadEntity;

	/**
	 * Every handled message clears isSaving; each one except ON_SOURCE_FILE_GET_SUCCESSFUL also
	 * shows a toast.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ON_FILE_SAVE_COMPLETE:
					ToastUtil.showToast(getContext(), "文件保存成功!");
					isSaving = false;
					break;
				case ON_FILE_SAVE_FAILED:
					ToastUtil.showToast(getContext(), "文件保存失败!");
					isSaving = false;
					break;
				case ON_SOURCE_FILE_GET_SUCCESSFUL:
					File targetFile = (File) msg.obj;
					isSaving = false;
					break;
				case ON_SOURCE_FILE_GET_FAILED:
					ToastUtil.showToast(getContext(), "文件分享失败");
					isSaving = false;
					break;
			}
		}
	};

	private DataObserver mObserver = new DataObserver() {
		@Override
		public void notifyUpdate(DownLoadEntity entity) {
			if(entity != null)
			if(mDownLoadEntity != null && entity.equals(mDownLoadEntity) ){
				if(entity.status == DownLoadEntity.DownLoadStatus.complete){
					ToastUtil.showToast(getContext(), "文件下载完成!");
					// The download lands under entity.name in C.MEDIA_PATH and is renamed to
					// getFname(), the name the save and share taps check for a cached copy.
					FileUtils.rename(C.MEDIA_PATH+ entity.name,mEntity.getFname());
					isSaving = false;
				} else if (entity.status == DownLoadEntity.DownLoadStatus.error) {
					// Errors go through the handler, which shows the failure toast and clears
					// isSaving.
					mHandler.sendEmptyMessage(ON_FILE_SAVE_FAILED);
				}
			}
		}
	};

	public static MediaPhotoDetailFragment newInstance(int index, String action, UserFileEntity entity) {
		MediaPhotoDetailFragment fragment = new MediaPhotoDetailFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putString("action", action);
		args.putParcelable("userfile", entity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void delete() {
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.createDialog();
		dialog.setTextTitle("是否要删除该图片");
		dialog.setTextCancel("取消");
		dialog.setTextOk("删除");
		dialog.setOnDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {

			@Override
			public void onPositiveButtonClick() {
				deleteUserFile(mEntity.getDeviceId(), mEntity.getKey(), mIndex);
				dialog.closeDialog();
			}

			@Override
			public void onNegativeButtonClick() {
				dialog.closeDialog();
			}
		});

		dialog.showDialog();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Without arguments the defaults are index 1, action "-1" and a null entity.
		mIndex = getArguments() != null ? getArguments().getInt("index") :1;
		mAction = getArguments() != null ? getArguments().getString("action") :"-1";
		mEntity = getArguments() != null ? (UserFileEntity) getArguments().getParcelable("userfile") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Adding the observer here pairs with its removal in onDestroyView, so it lives as long as
		// the view.
		DownLoadManager.getInstance(getContext()).addObserver(mObserver);
        return inflater.inflate(R.layout.frame_photo_detail_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mImg = (ImageView) view.findViewById(R.id.frame_photo_image);
		mNv = ((MediaVideoDetailsActivity) getActivity()).mNv;
		mToolParent = view.findViewById(R.id.tool_parent);
		saveButton = (ImageButton) view.findViewById(R.id.save_image);
		shareButton = (ImageButton) view.findViewById(R.id.share_image);
		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		Log.e("yzy", "图片url: " + Constant.IMG_HOST + mEntity.getKey());
		// DiskCacheStrategy.SOURCE keeps the original image bytes; the save/share bar appears only
		// from onResourceReady, so it stays hidden if loading fails.
		Glide.with(getActivity()).load(Constant.IMG_HOST + mEntity.getKey())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.error(R.drawable.frame_load_error_image)
				.placeholder(R.drawable.frame_default_load_image)
				.into(new GlideDrawableImageViewTarget(mImg){
					@Override
					public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(drawable, animation);
						showShareBar();
					}
				});
	}

	private void showShareBar(){
		mToolParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The title is set on the activity's shared navigation bar when this page becomes visible;
		// mNv is null until onViewCreated has run.
		if (isVisibleToUser) {
			if (mNv != null) {
				mNv.setNavTitle("照片");

			}
		}
	}

	@Override
	public void onDestroyView() {
		DownLoadManager.getInstance(getContext()).deleteObserver(mObserver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_image) {
				if(isSaving) {
					ToastUtil.showToast(getContext(),"文件下载中!");
					return;
				}
				// An existing file under C.MEDIA_PATH counts as saved: it gives a toast and no
				// download.
				File cacheFile = new File(C.MEDIA_PATH,mEntity.getFname());
				if(cacheFile.exists()){
					ToastUtil.showToast(getContext(), "文件已保存!");
				}else{
					String imageUrl = Constant.IMG_HOST + mEntity.getKey();
					Log.e("yzy", "onClick: " + imageUrl);
					isSaving = true;
					mDownLoadEntity = new DownLoadEntity(imageUrl, C.MEDIA_PATH);
					DownLoadManager.getInstance(getContext()).downLoad(mDownLoadEntity);
				}

		} else if (id == R.id.share_image) {
				if(isSaving) {
					ToastUtil.showToast(getContext(),"文件下载中!");
					return;
				}

				File cachefile = new File(C.MEDIA_PATH,mEntity.getFname());
				// A cached copy is shared as a file Uri with an image MIME type through the system
				// chooser.
				if(cachefile.exists()){
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(cachefile));
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent,"share"));
				}else{
					String imageUrl = Constant.IMG_HOST + mEntity.getKey();
					Log.e("yzy", "onClick: " + imageUrl);
					isSaving = true;
					mDownLoadEntity = new DownLoadEntity(imageUrl, C.MEDIA_PATH);
					DownLoadManager.getInstance(getContext()).downLoad(mDownLoadEntity);
				}

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping pending messages keeps the handler from showing toasts after the fragment is
		// detached.
		mHandler.removeCallbacksAndMessages(null);
		isSaving = false;
		// Deletes a "share_"-prefixed copy, the same prefix as SHARE_FILE_FLAG, if one exists.
		File cacheFile = new File(C.MEDIA_PATH,"share_"+mEntity.getFname());
		if(cacheFile.exists())
			cacheFile.delete();
	}
}
