/*
 * Base activity that registers each instance with EventBus and MainApplication's activity list in
 * onCreate, unregisters from EventBus in onDestroy, and logs lifecycle steps under the concrete
 * class's simple name. It adds shorthand helpers for toasts, handler messages, a single progress
 * dialog, starting activities with an optional bundle or request code, inflating layouts and
 * converting dp to pixels.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.WaitProgressDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseFragmentActivity extends FragmentActivity {


	/**
	 * Set to this in onCreate; doFinish finishes through it, so doFinish needs onCreate to have
	 * run.
	 */
	protected Activity activity;
	/**
	 * Holds the dialog last shown by showProgressDialog; replaced on each show.
	 */
	protected WaitProgressDialog mProgressDialog = null;


	@Override
	protected void onResume() {
		super.onResume();
		classLog("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		classLog("onPause");
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		classLog("onDestroy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		activity = this;
		MainApplication.getInstance().addActivity(this);
		classLog("onCreate");
	}



	public void showToast(String str, int mistiming) {
		ToastUtil.showToast(this, str, mistiming);
	}

	public void showToast(int str, int mistiming) {
		ToastUtil.showToast(this, str, mistiming);
	}

	public void showToast(String str) {
		// The short forms default the toast time to 1000.
		showToast(str, 1000);
	}

	public void showToast(int str) {
		showToast(str, 1000);
	}

	public void classLog(String content) {
		LogUtil.e(this.getClass().getSimpleName(), content);
	}

	public void sendMessage(Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	/**
	 * obj may be null; the two-argument form passes null.
	 */
	public void sendMessage(Handler handler, int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public void sendMessageDelayed(Handler handler, int what, long delay) {
		sendMessageDelayed(handler, what, null, delay);
	}

	public void sendMessageDelayed(Handler handler, int what, Object obj,long delay) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, delay);
	}

	/**
	 * 显示加载框（是否可以取消）
	 */
	public void showProgressDialog(String msg, boolean cancelable) {
		// The previous dialog is dismissed first, so at most one dialog held by this field is on
		// screen.
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, msg, cancelable);
	}
	
	public void showProgressDialog(String msg) {
		showProgressDialog(msg, true);
	}
	
	public void showProgressDialog(int msg) {
		showProgressDialog(getString(msg));
	}
	
	public void showProgressDialog(int msg, boolean cancelable) {
		showProgressDialog(getString(msg), cancelable);
	}

	//关闭Activity
	public void doFinish() {
		activity.finish();
	}

	/**
	 * Empty handler that gives the class an onEvent method, which greenrobot EventBus registration
	 * in onCreate requires.
	 */
	public void onEvent(String focusGroupId) {

	}


	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null, -1);
	}
	
	public void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(cls, bundle, -1);
	}
	
	public void startActivity(Class<?> cls,int flags) {
		startActivity(cls, null, flags);
	}
	/**
	 * A negative flags value starts the activity plainly; zero or more becomes the request code
	 * for startActivityForResult, which is why the short forms pass -1.
	 */
	public void startActivity(Class<?> cls, Bundle bundle, int flags) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (flags < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, flags);
		}
	}
	public LayoutInflater getLayout() {
		return  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}
	public View getLayout(int layoutId) {
		return getLayout().inflate(layoutId, null);
	}

	public boolean isNetworkDisable() {
		// True when Functions.getNetworkState returns 0.
		return Functions.getNetworkState(this) == 0;
	}
	
	//获取text内容
	public String getText(TextView tv) {
		return tv.getText().toString();
	}


	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 truncates to 5; 10 dp at
	 * 1.5 gives 15.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
