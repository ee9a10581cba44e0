/*
 * Settings screen that opens the about and message-setting pages, shares the app link, measures
 * and clears cached files, and logs the user out. initView adds up the image loader's disk cache
 * and two folders under the external cache dir, and the clear-cache dialog deletes those same
 * three. Logout takes two steps: the confirm dialog calls notifyServer, and the "reg_Logout" reply
 * arrives through EventBus in onEventMainThread, which wipes the stored account and restarts at
 * LoginActivity. Sharing goes to the system chooser or to ShareSDK, whose callbacks post codes to
 * handler for toasts. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.ShareDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity implements PlatformActionListener {


	private ShareDialog shareDialog;
	private ImageLoader mLoader;
	private File mRecordFile;
	private File mAdsFile;
	
	@ViewInject(R.id.setting_about_share_layout)
	FrameLayout mShareApp;
	@ViewInject(R.id.clear_cache_tv)
	TextView mClearCache;
	private SharedPreferences mSharedPreWebMap;
	private boolean mIsShowWebMap;
	
	private String packageName;
	/**
	 * Package name that gets the system share chooser even when the map type is not "google".
	 */
	private final String QQT_PACKAGENAME = "com.fennovel.tailing";

	/**
	 * Package names for which the share entry is hidden; filled in onCreate and checked in
	 * initView.
	 */
	private List<String> packgeNameList = new ArrayList<>();
	@ViewInject(R.id.item_about_us)
	TextView tvAboutUs;
	@ViewInject(R.id.item_app_share)
	TextView tvAppShare;
	@ViewInject(R.id.clear_cache)
	TextView tvClearCache;
	@ViewInject(R.id.setting_notification_item)
	TextView tvNotificationItem;

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_setting_text"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.setting_page);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		ShareSDK.initSDK(this);

		// Compared against packgeNameList in initView and against QQT_PACKAGENAME on each share
		// click.
		packageName = getPackageName();
		packgeNameList.add("com.fennovel.ontrackbasico");
		packgeNameList.add("com.fennovel.tailing.wukong");
		packgeNameList.add("com.fennovel.tailing.beijixing");
		packgeNameList.add("com.fennovel.tracksolid.greenlink");
		packgeNameList.add("com.fennovel.tailing.tianyan");
		packgeNameList.add("com.fennovel.tracksolid.eztrack");
		packgeNameList.add("com.fennovel.tailing.zhaochebang");
		packgeNameList.add("com.fennovel.tailing.cheliuzaixian");
		packgeNameList.add("com.fennovel.tailing.qiulong");
		packgeNameList.add("com.fennovel.tracksolid.pamusaconnect");
		initView();

	}

	private void initView() {
		tvAppShare.setText(mLanguageUtil.getString("common_app_share"));
		tvAboutUs.setText(mLanguageUtil.getString("common_about_text"));
		tvClearCache.setText(mLanguageUtil.getString("common_clear_text"));
		tvNotificationItem.setText(mLanguageUtil.getString("common_msg_setting_text"));
		if(packgeNameList.contains(packageName)){
			mShareApp.setVisibility(View.GONE);
		}
		mLoader = ImageLoader.getInstance();
		File cacheDir = mLoader.getDiskCache().getDirectory();
		mRecordFile = new File(this.getExternalCacheDir() + C.FILE_PATH);
		mAdsFile = new File(this.getExternalCacheDir() + C.ADS_PATH);
		long cacheSizes = 0;
		try {
			// The total is assigned only after all three lookups succeed, so if any of them
			// throws, the shown size stays 0kB.
			cacheSizes = (long) (getFileSizes(cacheDir)+getFileSizes(mRecordFile)+getFileSizes(mAdsFile));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String cacheSize;
		// Integer division truncates at each step. For example, 3,500,000 bytes gives 3417 kB,
		// which is over 1024 and shows "3M", while 500,000 bytes gives 488 and shows "488kB".
		// Exactly 1024 kB still shows as kB.
		int size = (int) (cacheSizes / 1024);
		if(size > 1024){
			cacheSize = size / 1024+"M";
		}else {
			cacheSize = size + "kB";
		}
		mClearCache.setText(cacheSize);
		mSharedPreWebMap = getSharedPreferences("web_map_shared", Context.MODE_PRIVATE);;
		mIsShowWebMap = mSharedPreWebMap.getBoolean("is_show_web_map", false);
	}
	
	
	@OnClick({R.id.setting_about_about_layout,
		R.id.setting_about_msg_layout, R.id.setting_about_share_layout,
		R.id.setting_about_clear_layout, R.id.tv_exit_bt})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_about_about_layout:
			startActivity(AboutActivity.class);
			break;
		case R.id.setting_about_msg_layout:
			// Trial accounts get a toast and never reach the message settings page.
			if(Functions.isTasteAccount(this)){
				showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
				return;
			}
			startActivity(MessageSettingActivity.class);
			break;
		case R.id.setting_about_share_layout:
			// Map type "google" or the QQT package sends the share URL as plain text through the
			// system chooser. "baidu" opens the ShareSDK dialog, and any other map type does
			// nothing.
			if(Constant.MAP_TYPE.equalsIgnoreCase("google") || QQT_PACKAGENAME.equals(packageName)){
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_share"));
				intent.putExtra(Intent.EXTRA_TEXT, Constant.SHARE_URL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent,  mLanguageUtil.getString("my_share")));
			}else if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")){
				openShareWindow();
			}
			break;
		case R.id.setting_about_clear_layout:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			// The custom layout is set after show(), because the dialog installs its own content
			// when it is first shown, which would replace a layout set earlier.
			dialog.getWindow().setContentView(R.layout.setting_clean_dialog);
			TextView ok = (TextView) dialog.getWindow().findViewById(
					R.id.tv_clean_confirm);
			TextView notifyMsg = (TextView) dialog.getWindow().findViewById(R.id.notify_title);
			notifyMsg.setText(mLanguageUtil.getString("set_clear_caches"));
			ok.setText(mLanguageUtil.getString("common_text_OK"));
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clears the same three locations that initView measured. The label is then
					// set to 0kB directly, without measuring again.
					mLoader.clearDiskCache();
					deleteFile(mRecordFile);
					deleteFile(mAdsFile);
					mClearCache.setText("0kB");
				}
			});
			TextView cancel = (TextView) dialog.getWindow().findViewById(
					R.id.tv_clean_cancle);
			cancel.setText(getString(R.string.common_cancel_text));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.tv_exit_bt:
			logout();
			break;

		default:
			break;
		}

	}

	/**
	 * Both success and failure of "reg_Logout" clear local user data, so logging out locally does
	 * not depend on the server's answer. The progress dialog opened by notifyServer is closed for
	 * every event, including unrelated ones.
	 */
	public void onEventMainThread(EventBusModel messageEvent) {
		closeProgressDialog();
		if (messageEvent.flag.equals(C.message.getSuccessFlag("reg_Logout")) || messageEvent.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
			clearUserDate();
		}
	}

	private void logout() {
		final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(this);
		alertDialog.createDialog();
		alertDialog.setMsg(mLanguageUtil.getString("is_exit_current_account"));
		alertDialog.setWarnIconVisibity(true);
		alertDialog.setOkOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				notifyServer();
			}
		});
		alertDialog.show();
	}

	public void notifyServer() {
		showProgressDialog("");
		// Sends the saved token. The result comes back as an EventBus event handled in
		// onEventMainThread.
		mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken());
	}

	private void clearUserDate() {
		// Blanks every stored credential and disables auto-login, so the next launch cannot sign
		// in again silently.
		SharedPre.getInstance(this).saveUserPswd("");
		SharedPre.getInstance(this).saveUserID("");
		SharedPre.getInstance(this).saveUserName("");
		SharedPre.getInstance(this).saveUserCompany("");
		SharedPre.getInstance(this).saveUserType("");
		SharedPre.getInstance(this).saveUserParentFlag("");
		SharedPre.getInstance(this).saveUserInfo("");
		SharedPre.getInstance(this).saveAccount("");
		SharedPre.getInstance(this).saveAutoLogin(false);
		SharedPre.getInstance(this).setShowpanorama(true);
		MainActivity.instance.finish();
		NotificationManager n = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		n.cancelAll();
		OkHttp3Utils.clearSession();
		FileSaveUtil.saveObject(this, null);
		Intent i = new Intent(this, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK empties the back stack, so Back from the login screen cannot
		// return to an authenticated page.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
		GlobalData.logout();
	}


	/**
	 * 删除文件下的文件
	 */
	private void deleteFile(File file) {

		// Works depth-first. A directory's children are removed before the directory itself,
		// because File.delete does not remove a non-empty directory.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				if (files != null) {
					for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
						deleteFile(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
			}
			// For a directory this runs after its contents have been removed.
			file.delete();
		}
	}

	/**
	 * 取得文件夹大小
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// listFiles returns null when f does not exist or is not a directory. The loop then throws
		// NullPointerException, which initView catches.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小
	 */
	private static long getFileSize(File file) throws Exception {

		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try {
				// For a local file, available() returns the bytes left to read, which equals the
				// file length on a fresh stream. The stream is closed in finally even if this
				// throws.
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			// A file that does not exist is created empty and counts as 0 bytes.
			file.createNewFile();
		}
		return size;
	}

	private void openShareWindow() {
		shareDialog = new ShareDialog(this);
		
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();				
			}
		});
		// Each item starts from the same webpage ShareParams. The item's "ItemText" label decides
		// the action: the "copy" label puts SHARE_URL on the clipboard, and the other labels are
		// matched to a ShareSDK platform. The dialog is dismissed after every item.
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(mLanguageUtil.getString("my_share_app"));
				sp.setText(mLanguageUtil.getString("my_app_download"));
				sp.setUrl(Constant.SHARE_URL);
				sp.setTitleUrl(Constant.SHARE_URL);
				sp.setImagePath(Functions.getIconPath(SettingActivity.this, "shareIcon.png"));

				sp.setShareType(Platform.SHARE_WEBPAGE);

				if (item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
					String content = Constant.SHARE_URL;
					ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("text", content);
					cmb.setPrimaryClip(data);
					
					showToast(mLanguageUtil.getString("copy_succ"));
				} else {
					Platform sinaWeibo = null;					
					if (item.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
						sinaWeibo = ShareSDK.getPlatform(Wechat.NAME);
					} else if (item.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
						sinaWeibo = ShareSDK.getPlatform(WechatMoments.NAME);
					} else if (item.get("ItemText").equals("QQ")) {
						sinaWeibo = ShareSDK.getPlatform(QQ.NAME);
					} else if (item.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
						sinaWeibo = ShareSDK.getPlatform(QZone.NAME);
					} else if (item.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
						sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
						// For Weibo the body text is replaced by the bare share URL.
						sp.setText(Constant.SHARE_URL);

					}
					// Results come back to this activity's onComplete, onError and onCancel.
					sinaWeibo.setPlatformActionListener(SettingActivity.this);
					sinaWeibo.share(sp);
				}
				shareDialog.dismiss();

			}
		});

	}

	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Cancelling on Weibo shows no toast. Every other platform posts code 5, the cancel toast.
		if (arg0 != ShareSDK.getPlatform(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		// Each platform is mapped to a handler code, so the toast is shown through handler rather
		// than from inside the callback.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (platform.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(4);
		}

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {
		t.printStackTrace();
		String str = t.getMessage();
		Log.e("lzx", "arg1 " + "====================" + arg1);
		Message msg = new Message();
		// Code 6 shows the generic share_fail toast. The throwable's message is attached as
		// msg.obj but is not displayed.
		msg.what = 6;
		msg.obj = t.getMessage();
		handler.sendMessage(msg);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on that thread's
	 * looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

			}
				break;
			case 2: {
				showToast(mLanguageUtil.getString("wechat_share_succ"));
			}
				break;
			case 3: {
				showToast(mLanguageUtil.getString("friend_share_succ"));
			}
				break;

			case 4: {
				showToast(mLanguageUtil.getString("qq_share_succ"));
			}
				break;
			case 5: {
				showToast(mLanguageUtil.getString("cancle_share"));
			}
				break;
			case 6: {
				showToast(mLanguageUtil.getString("share_fail"));
			}
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
