/*
 * Abstract base for fragments, mirroring the activity base. It logs lifecycle steps, reports page
 * start and end to analytics, and in onActivityCreated injects annotated views and sets up the
 * nav_bar navigation view. The host is cached only when it is a MainActivity; toasts, progress
 * dialogs, the image helper, launch intents and the default back handler (which pops the fragment)
 * all go through it. Two separate progress dialogs are kept, a general one and one for BLE work,
 * plus a timed variant whose result view closes itself after 500 ms.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends SimpleImmersionFragment {
	/**
	 * Set only when the host activity is a MainActivity; the toast, dialog, launch and back-button
	 * helpers all pass it on.
	 */
	protected MainActivity mRootActivity;
	protected WaitProgressDialog mProgressDialog = null;
	/**
	 * Kept apart from mProgressDialog so a BLE wait can be closed without touching the general
	 * dialog.
	 */
	protected WaitProgressDialog mProgressDialogForBle = null;
	protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
	protected NavigationView mNavigation;
	protected ServiceProcessProxy mSProxy;
	public abstract void initNavigationBar();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		classLog("onActivityCreated");
		// Injects fields from the fragment's view, so onCreateView must already have returned it.
		ViewUtils.inject(this, getView());
		if(getActivity() instanceof  MainActivity) {
			mRootActivity = (MainActivity) getActivity();
		}
		mNavigation = (NavigationView) Functions.findViewById(getView(), R.id.nav_bar);
		// Unlike the activity base, this is called even when the layout has no nav_bar, so
		// implementations must cope with a null getNavigation().
		initNavigationBar();
		if( mNavigation!=null&&getNavigation().checkBackClickListenerIsNull()) {
			getNavigation().setOnBackClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back pops this fragment through the host's popFragment rather than finishing
					// the activity.
					getMainActivity().popFragment();
				}
			});
		}

		try {
 			mSProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		classLog("onHiddenChanged");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		classLog("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		classLog("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		classLog("onDestroy");
	}

	/**
	 * Returns false, leaving the key unhandled; subclasses override it to consume keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}

	public void showToast(final String message, final int length) {
		// Toasts are dropped unless the fragment is resumed, so calls made while it is paused show
		// nothing.
		if(this.isResumed()) {
			ToastUtil.showToast(mRootActivity, message, length);
		}
	}

	public void showToast(final int message, final int length) {
		if(this.isResumed()) {
			ToastUtil.showToast(mRootActivity, message, length);
		}
	}

	public void showToast(final String message) {
		showToast(message, 1000);
	}

	public void showToast(final int message) {
		showToast(message, 1000);
	}

	public void log(String contentMsg) {
		LogUtil.e(contentMsg);
	}

	public void log(String tag, String contentMsg) {
		LogUtil.e(tag, contentMsg);
	}

	public void classLog(String contentMsg) {
		LogUtil.e(this.getClass().getSimpleName(), contentMsg);
	}

	public NavigationView getNavigation() {
		return mNavigation;
	}
	public MainActivity getMainActivity() {
		return mRootActivity;
	}

	public ImageHelper getmImageHelper() {
		// Uses the host activity's image helper instead of creating one.
		return getMainActivity().getImageHeplper();
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		closeProgressDialog();
		if (msg.equals("")) {
			msg = getString(R.string.common_sending_request);
		}
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(mRootActivity, msg, cancelable);
	}

	public void showProgressDialogWithTime(String msg) {
		closeProgressDialog();
		if (msg.equals("")) {
			msg = getString(R.string.common_sending_request);
		}
		mProgressDialog = new WaitProgressDialog();
		// This timed dialog must be shown before closeProgressDialogWithTime, which reads the same
		// field without a null check.
		mProgressDialog.showWithTime(mRootActivity, msg, true);
	}

	public void closeProgressDialogWithTime(int code, String result){
		// Clears the spinner animation so the result icon stays still.
		mProgressDialog.getImageView().setAnimation(null);
		// Code 0 shows the success icon and 5008 or 5009 the overtime icon, each with result as
		// its text; any other code shows result as a toast instead. In every case the dialog
		// closes after 500 ms.
		if (code == 0) {
			mProgressDialog.getImageView().setImageResource(R.drawable.icon_order_success);
			mProgressDialog.getTipTextView().setText(result);
		} else if (code == 5008 || code == 5009){
			mProgressDialog.getImageView().setImageResource(R.drawable.icon_order_overtime);
			mProgressDialog.getTipTextView().setText(result);
		} else {
			showToast(result);
		}
		// Duration and interval are both 500 ms, so onFinish fires once after half a second.
		new CountDownTimer(500,500) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (mProgressDialog != null){
					mProgressDialog.dismiss();
					cancel();
				}
			}
		}.start();
	}

	/**
	 * This dismisses the regular dialog and any previous BLE dialog before showing a new one.
	 */
	public void showProgressDialogForBle(String msg, boolean cancelable) {
		closeProgressDialog();
		closeProgressDialogForBle();
		if (msg.equals("")) {
			msg = getString(R.string.common_sending_request);
		}
		mProgressDialogForBle = new WaitProgressDialog();
		mProgressDialogForBle.show(mRootActivity, msg, cancelable);
	}

	public void closeProgressDialogForBle() {
		if (mProgressDialogForBle != null) {
			mProgressDialogForBle.dismiss();
		}
	}

	public void showProgressDialog(String msg) {
		showProgressDialog(msg, true);
	}

	public void showProgressDialog(int msg) {
		showProgressDialog(getString(msg), true);
	}

	public void showProgressDialog(int msg, boolean cancelable) {
		showProgressDialog(getString(msg), cancelable);
	}

	public WaitProgressDialog getProgressDialog(){
		return mProgressDialog;
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 跳转页面
	 */
	public void startActivity(Class<?> clz) {
		startActivity(clz, null, -1);
	}

	/**
	 * 跳转页面
	 */
	public void startActivity(Class<?> clz, Bundle bundle) {
		startActivity(clz, bundle, -1);
	}

	/**
	 * 跳转页面
	 */
	public void startActivity(Class<?> clz, int requestCode) {
		startActivity(clz, null, requestCode);
	}

	public LayoutInflater getLayout() {
		// Needs an attached activity; getActivity() is null before attach and after detach.
		return (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int res) {
		return getLayout().inflate(res, null);
	}

	/**
	 * 跳转页面
	 */
	public void startActivity(Class<?> clz, Bundle bundle, int requestCode) {
		// The intent's context is the cached MainActivity, but the launch goes through the
		// fragment, so a result comes back to this fragment's onActivityResult.
		Intent intent = new Intent(mRootActivity, clz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (requestCode >= 0) {
			this.startActivityForResult(intent, requestCode);
		} else {
			this.startActivity(intent);
		}
	}

	public View findViewById(int id) {
		// Valid only while getView() is non-null, that is, between onCreateView and onDestroyView.
		return getView().findViewById(id);
	}

	public void sendMessage(Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	public void sendMessage(Handler handler, int what, Object data) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	public void sendMessageDelayed(Handler handler, int what, long delayMillis) {
		sendMessageDelayed(handler, what, null, delayMillis);
	}

	public void sendMessageDelayed(Handler handler, int what, Object data,
                                   long delayMillis) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = data;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public String getText(TextView textView) {
		return textView.getText().toString();
	}


	@Override
	public void initImmersionBar() {
		// A visible navigation view serves as the title bar and is padded below the status bar; if
		// it is absent or GONE, a plain setup with keyboard adjustment disabled is used.
		if (mNavigation != null&& mNavigation.getVisibility() != View.GONE) {
			ImmersionBar.setTitleBar(getActivity(), mNavigation);
		} else {
			ImmersionBar.with(this)
					.keyboardEnable(false)
					.init();
		}
	}
}
