/*
 * Shows a device's "more operations" menu and routes each tap to a screen or a server action for
 * the Device passed in the "device" intent extra. onCreate reads the device, decides which tiles
 * are visible and loads the web-map preference. onClick then packs bundles for the target
 * activities, or runs the unbind dialogs and the share flow. Server replies for unbinding, SMS
 * codes and share ciphertext come back through onEventMainThread, so the EventBus registration
 * made in onCreate must stay active until onDestroy. The share flow runs in this order: pick a
 * validity period, confirm, request ciphertext, build a URL, then hand it to ShareHelper.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更多操作按钮
 */

@ContentView(R.layout.device_more_opration_activity)
public class MoreOperationActivity extends BaseActivity implements
		ShareHelper.SharePlatformActionListener, ShareHelper.ShareConfirmListener {
	/**
	 * Rebuilt on every click, so extras from one tile never leak into the next launched activity.
	 */
	private Bundle mBundle;
	private ShareHelper mShareHelper;

	@ViewInject(R.id.device_operation_unbind_layout)
	FrameLayout mUnbund;
	@ViewInject(R.id.device_operation_controller_layout)
	FrameLayout mConsole;
	@ViewInject(R.id.device_operation_record_layout)
	FrameLayout mRecord;
	@ViewInject(R.id.device_operation_share_layout)
	FrameLayout mShare;
	@ViewInject(R.id.device_operation_vehicel_condition)
	FrameLayout mCondition;
	@ViewInject(R.id.device_fence_track_layout)
	FrameLayout mFrameLayout; // 围栏
	@ViewInject(R.id.device_operation_remote_control)
	FrameLayout vRemoteControl; // 远程监控

	/* tv */
	@ViewInject(R.id.tv_unbind)
	TextView tvUnbind;
	@ViewInject(R.id.tv_track)
	TextView tvTrack;
	@ViewInject(R.id.tv_console)
	TextView tvConsole;
	@ViewInject(R.id.tv_details)
	TextView tvDetails;
	@ViewInject(R.id.tv_command)
	TextView tvCommand;
	@ViewInject(R.id.tv_fence)
	TextView tvFence;
	@ViewInject(R.id.tv_record)
	TextView tvRecord;
	@ViewInject(R.id.tv_playback)
	TextView tvPlayBack;
	@ViewInject(R.id.tv_find_car)
	TextView tvFindCar;
	@ViewInject(R.id.tv_alerts)
	TextView tvAlerts;
	@ViewInject(R.id.tv_share)
	TextView tvShare;
	@ViewInject(R.id.tv_vehicel_condition)
	TextView tvCondition;
	@ViewInject(R.id.tv_remote_control)
	TextView tvRemoteControl;

	private Device mDevice;
	private AlertDialog unbindDialog = null;
	/**
	 * Countdown task for the SMS-code button, kept in a field so the task can cancel itself once
	 * the count reaches zero.
	 */
	private TimerTask mTask;
	/**
	 * Shared by every countdown started from the unbind dialog; onDestroy cancels it so no ticks
	 * run after the activity is gone.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left before another verification code may be requested; decremented once per
	 * countdown tick.
	 */
	private int time = 60;
	private boolean shoudCansel = false;
	/**
	 * When true, the tracking and history tiles open the web-map activities instead of the native
	 * map ones.
	 */
	private boolean mIsShowWebMap;// 是否使用网页地图
	private SharedPreferences mSharedPreferences;
	/**
	 * Share-link validity in hours sent with GetDeviceinfoDes; set from the period picker's result
	 * and reset to 1 on each share tap.
	 */
	private int mValidhour = 1;
	/**
	 * Built only from a successful GetDeviceinfoDes reply; onSystemShare appends it to the
	 * outgoing text.
	 */
	private String shareUrl;
	/**
	 * Ciphertext returned by GetDeviceinfoDes; an empty or null value stops the share URL from
	 * being built.
	 */
	private String des = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created and initialised before initView, because initView registers this
		// activity as its listener.
		mShareHelper = new ShareHelper(this);
		mShareHelper.init();

		// Registration must happen before any server call, or the replies handled in
		// onEventMainThread would be missed.
		EventBus.getDefault().register(this);

		// The whole screen depends on this extra; every later step dereferences mDevice without a
		// null check.
		mDevice = (Device) getIntent().getSerializableExtra("device");

		initView();

		// The recording tile is shown only when recordFlag equals "1", ignoring case.
		if (mDevice.recordFlag.equalsIgnoreCase("1")) {
			mRecord.setVisibility(View.VISIBLE);
		} else {
			mRecord.setVisibility(View.GONE);
		}

		// Coordinates are built lazily: a raw lat string with no MyLatLng yet produces one from
		// the parsed doubles, which is then passed through gpsConversion.
		if (mDevice.lat != null && mDevice.latLng == null) {
			mDevice.latLng = new MyLatLng(mDevice.latitudeAsDouble(),
					mDevice.longitudeAsDouble());
			mDevice.latLng = mDevice.latLng.gpsConversion(mDevice.latLng);
		}

		// 不是普通用户隐藏围栏
		if (!GlobalData.isNormalUser) {
			mFrameLayout.setVisibility(View.GONE);
		}

		// Sharing a position needs coordinates, so the share tile is hidden when the device has
		// none.
		if (mDevice.getMyLatLng() == null) {
			mShare.setVisibility(View.GONE);
		}
		// Read after the tiles are set up; the flag is only consulted later, inside onClick.
		mSharedPreferences = getSharedPreferences("web_map_shared",
				Context.MODE_PRIVATE);
		mIsShowWebMap = mSharedPreferences
				.getBoolean("is_show_web_map", false);
	}

	/**
	 * Sets the localised tile labels, wires the share callbacks and hides tiles the device does
	 * not support.
	 */
	private void initView() {
		tvUnbind.setText(mLanguageUtil.getString("common_unbind"));
		 tvConsole.setText(this.getString(R.string.common_controller));
		tvAlerts.setText(this.getString(R.string.common_alarm));
		tvDetails.setText(this.getString(R.string.common_info));
		tvFindCar.setText(mLanguageUtil.getString("common_navagation_find_car"));
		tvFence.setText(this.getString(R.string.common_fence));
		tvCommand.setText(mLanguageUtil.getString("common_commond_set"));
		tvRecord.setText(this.getString(R.string.common_redio));
		tvTrack.setText(this.getString(R.string.common_track));
		tvPlayBack.setText(this.getString(R.string.common_trace));
		tvShare.setText(mLanguageUtil.getString("common_share_postion"));
		tvCondition.setText(this.getString(R.string.common_vehicle_condition));

		mShareHelper.setShareConfirmListener(this);
		mShareHelper.setSharePlatformActionListener(this);

		// The vehicle-condition tile stays visible only when isOBDflag is exactly "1"; a null flag
		// also hides it.
		if (!"1".equals(mDevice.isOBDflag)) {
			mCondition.setVisibility(View.GONE);
		}
		// 远程监控
		if (mDevice.rmonFlag) {
			vRemoteControl.setVisibility(View.VISIBLE);
			tvRemoteControl.setText(getString(R.string.home_menu_remote_control));
		} else {
			LogUtil.d("=======不显示远程监控");
			vRemoteControl.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(
				mLanguageUtil.getString("common_more_operation_text"));
	}

	/**
	 * One handler serves every tile; the view id picks the target screen and which device fields
	 * go into the bundle.
	 */
	@OnClick({ R.id.device_fence_track_layout,
			R.id.device_operation_unbind_layout,
			R.id.device_operation_track_layout,
			R.id.device_operation_alarm_layout,
			R.id.device_operation_controller_layout,
			R.id.device_operation_info_layout,
			R.id.device_operation_commond_layout,
			R.id.device_operation_record_layout,
			R.id.device_operation_search_layout,
			R.id.device_operation_share_layout,
			R.id.device_operation_trace_layout,
			R.id.device_operation_vehicel_condition,
			R.id.device_operation_remote_control})
	public void onClick(View v) {
		mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.device_operation_unbind_layout:// 解绑设备
		{
			// Users of type "3" must confirm an unbind with an SMS verification code. All other
			// users get a plain confirmation and send an empty code.
			if (SharedPre.getInstance(this).getUserType()
					.equalsIgnoreCase("3")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final View view2 = getLayoutInflater().inflate(
						R.layout.dialog_more_unbind, null);
				final TextView tv_phone = (TextView) view2
						.findViewById(R.id.tv_phone);
				final EditText ed_code = (EditText) view2
						.findViewById(R.id.ed_code);
				final Button bt_getcode = (Button) view2
						.findViewById(R.id.bt_getcode);
				Button bt_yes = (Button) view2.findViewById(R.id.bt_yes);
				Button bt_cancle = (Button) view2.findViewById(R.id.bt_cancle);

				bt_getcode.setText(mLanguageUtil
						.getString("user_get_valid_code"));
				ed_code.setHint(mLanguageUtil.getString("common_input_code"));

				bt_yes.setText(mLanguageUtil.getString("common_text_OK"));
				bt_cancle.setText(mLanguageUtil
						.getString("version_common_action_cancel"));

				tv_phone.setText(mLanguageUtil.getString("common_unbind") + ":"
						+ GlobalData.getUser().loginUser);
				bt_getcode.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 60秒重发短信
						bt_getcode.setEnabled(false);
						// Each tick is posted to the UI thread because the Timer runs on its own
						// thread and the button may only be changed on the UI thread. The label
						// shows the remaining seconds; once time drops to 0 the button is
						// re-enabled and the task cancelled.
						mTask = new TimerTask() {

							@Override
							public void run() {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (time <= 0) {
											bt_getcode.setEnabled(true);
											bt_getcode.setText(mLanguageUtil
													.getString("user_get_valid_code"));
											mTask.cancel();
											time = 60;
											GlobalData.mTime = 60;
										} else {
											bt_getcode.setText(time + "s");
										}
										time--;
									}
								});
							}
						};
						timer.schedule(mTask, 0, 1000);
						// The SMS request is sent only while GlobalData.mTime is at least 60; the
						// countdown still starts either way.
						if (GlobalData.mTime < 60)
							return;
						mSProxy.Method("SendUnbindValidCode", "");
					}
				});

				bt_yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String code = ed_code.getText().toString().trim();
						// An empty or whitespace-only code is rejected before the dialog closes,
						// so the user can retry without reopening it.
						if (code.equals("")) {
							showToast(mLanguageUtil
									.getString("common_input_code"));
							return;
						}
						// The dialog closes before the request is sent; the progress dialog is
						// closed again in onEventMainThread.
						unbindDialog.dismiss();
						showProgressDialog(mLanguageUtil
								.getString("common_sending_request"));
						unbindDevice(mDevice.imei, code);
					}
				});
				bt_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						unbindDialog.dismiss();
					}
				});
				builder.setView(view2);
				// Not cancelable, so the dialog can only be left through the OK or cancel buttons.
				builder.setCancelable(false);
				unbindDialog = builder.create();
				unbindDialog.show();
			} else {
				final com.fennovel.app.views.AlertDialog dlg = new com.fennovel.app.views.AlertDialog(this);
				dlg.createDialog();
				dlg.setMsg(mLanguageUtil.getString("is_unbind_current_device"));
				dlg.setWarnIconVisibity(true);
				dlg.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						showProgressDialog(mLanguageUtil
								.getString("common_sending_request"));
						unbindDevice(mDevice.imei, "");
					}
				});
				dlg.show();
			}
			break;
		}
		case R.id.device_operation_track_layout:// 实时跟踪
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("devicename", mDevice.getVehicleName());
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			mBundle.putSerializable("arraylist",
					getIntent().getSerializableExtra("arraylist"));
			// The user id is added only when a logged-in user with an id exists.
			if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
				mBundle.putSerializable("userid", GlobalData.getUser().id);
			}

			if (mIsShowWebMap) {
				startActivity(DeviceTrackWebActivity.class, mBundle);
			} else {
				startActivity(DeviceTrackActivity.class, mBundle);
			}
			break;
		case R.id.device_operation_controller_layout:// 控制台
			if (mDevice.latLng != null) {
				// With coordinates present but an empty lat string, the position sent is reset to
				// (0, 0).
				if (mDevice.lat.isEmpty()) {
					mDevice.latLng.mLatLng = new LatLng(0, 0);
				}
				mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
			}

			mBundle.putString("tripflag", mDevice.tripFlag);

			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			mBundle.putString("devicename", mDevice.getVehicleName());

			mBundle.putString("Status", mDevice.status);
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			mBundle.putString("isobd", mDevice.isOBDflag);
			mBundle.putSerializable("arraylist",
					getIntent().getSerializableExtra("arraylist"));
			if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
				mBundle.putSerializable("userid", GlobalData.getUser().id);
			}

			// V50+ devices, matched ignoring case, get their own control screen; every other model
			// uses the generic one.
			if (mDevice.mcType.equalsIgnoreCase("V50+")) {
				startActivity(V50ControlActivity.class, mBundle);
			} else {
				startActivity(DeviceControlActivity.class, mBundle);
			}
			break;
		case R.id.device_operation_info_layout:// 车辆信息
			mBundle.putString("imei", mDevice.imei);
			startActivity(DeviceDetailActivity.class, mBundle);
			break;
		case R.id.device_operation_commond_layout:// 指令设置

			// Trial accounts may not set commands; the toast replaces navigation and the handler
			// returns early.
			if (Functions.isTasteAccount(this)) {
				showToast(mLanguageUtil
						.getString("protocol_test_account_no_right"));
				return;
			}
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			startActivity(CommandActivity.class, mBundle);
			break;
		case R.id.device_operation_record_layout:// 录音
			// A separate bundle, so the record screen gets only these four extras.
			Bundle bundle = new Bundle();
			bundle.putString("imei", mDevice.imei);
			bundle.putString("mctype", mDevice.mcType);
			bundle.putString("isSetTime", mDevice.isSetTime);
			bundle.putString("longRecordValue", mDevice.longTimeRecordFlag);
			startActivity(DeviceRecordActivity.class, bundle);
			break;
		case R.id.device_operation_search_layout:// 寻车
			mBundle.putString("imei", mDevice.imei);
			startActivity(NavigationActivity.class, mBundle);
			break;
		case R.id.device_operation_alarm_layout:// 报警
			mBundle.putString("imei", mDevice.imei);
			startActivity(AlarmActivity.class, mBundle);
			break;
		case R.id.device_operation_share_layout:// 分享位置
			 // Every new share starts with a one-hour validity until the period picker reports a
			 // different choice through onActivityResult.
			 mValidhour = 1;
			 mShareHelper.showShareWindow(null, mShare);
			break;
		case R.id.device_fence_track_layout:// 电子围栏
			if (mDevice.latLng != null) {
				// Same (0, 0) reset as the controller tile when the lat string is empty.
				if (mDevice.lat.isEmpty()) {
					mDevice.latLng.mLatLng = new LatLng(0, 0);
				}
				mBundle.putParcelable("latlng", mDevice.latLng.mLatLng);
			}
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("ActivationFlag", mDevice.activationFlag);
			mBundle.putString("ExpireFlag", mDevice.expireFlag);
			startActivity(FenceApplyActivity.class, mBundle);
			break;
		case R.id.device_operation_trace_layout:// 历史轨迹
			mBundle.putString("imei", mDevice.imei);
			mBundle.putString("icon", mDevice.icon);
			mBundle.putString("devicename", mDevice.getVehicleName());

			mBundle.putString("tripflag", mDevice.tripFlag);
			mBundle.putString("isobd", mDevice.isOBDflag);

			// Same web-or-native choice as live tracking, driven by the stored preference.
			if (mIsShowWebMap) {
				startActivity(DevicePointWebActivity.class, mBundle);
			} else {
				startActivity(DevicePointActivity.class, mBundle);
			}
			break;
		case R.id.device_operation_vehicel_condition:// 车辆状况
			mBundle.putString("devicename", mDevice.getVehicleName());
			mBundle.putString("imei", mDevice.imei);
			startActivity(DeviceConditionActivity.class, mBundle);
			break;
			case R.id.device_operation_remote_control:// 远程监控
				mBundle.putString("imei", mDevice.imei);
				mBundle.putBoolean("rvcFlag", mDevice.rvcFlag);
				mBundle.putBoolean("photoFlag", mDevice.photoFlag);
				mBundle.putBoolean("cameraFlag", mDevice.cameraFlag);
				mBundle.putBoolean("videoFlag", mDevice.videoFlag);
				startActivity(RemoteControlActivity.class, mBundle);
			break;
		default:
			break;
		}
	}

	// 发送解绑设备网络请求
	private void unbindDevice(String imei, String code) {
		// Fire-and-forget: the result arrives as an UnbindDevice success or failure event in
		// onEventMainThread.
		mSProxy.Method("UnbindDevice", imei, code);
	}

	/**
	 * Runs on the main thread for every EventBusModel posted while registered, and picks the
	 * matching reply by comparing the flag with each method's success or failure flag. The
	 * progress dialog is closed first on every event, whatever its flag.
	 */
	public void onEventMainThread(EventBusModel model) {
		// 关闭进度框
		closeProgressDialog();
		if (model.flag.equals(C.message
				.getSuccessFlag("UnbindDevice"))) {
			// A zero result code means the device was unbound, so the menu for it closes; other
			// codes are turned into messages by RetCode.
			if (model.getData().code == 0) {
				finish();
			} else {
				showToast(RetCode.getCodeMsg(this, model.getCode()));
			}
		} else if (model.flag.equals(C.message
				.getFailureFlag("UnbindDevice"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("common_check_net_hint"));
		}

		// 发送验证码
		if (model.flag.equals(C.message
				.getSuccessFlag("SendUnbindValidCode"))) {
			if (model.getData().code == 0) {
				showToast("验证码已发送");
			} else {
				showToast(RetCode.getCodeMsg(this, model.getCode()));
			}
		} else if (model.flag.equals(C.message
				.getFailureFlag("SendUnbindValidCode"))) {
			showToast(mLanguageUtil.getString("common_check_net_hint"));
		}
        if(model.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))){
            PackageModel pm = model.getData();
            // On success the ciphertext becomes the share link. For example, a host without a
            // trailing slash gets one inserted, giving host + "/track/share?ciphertext=" + des; a
            // host that already ends with "/" gets nothing added.
            if(model.getCode() == 0){
                des = (String) pm.getData();
                if(des == null ||des.isEmpty()){
                    return;
                }
				shareUrl = Constant.SHARE_API_HOST +new String(Constant.SHARE_API_HOST.endsWith("/")?"":"/")+ "track/share?ciphertext=" + des;
				Log.e("share", "shareUrl ====================" + shareUrl);
				// ShareHelper receives the finished URL; the actual sharing continues in its UI
				// and comes back through onComplete, onError or onCancel.
				mShareHelper.contorlShareStyle(shareUrl);

			}else{
                showToast(RetCode.getCodeMsg(this, pm.code));
            }
		}else if (model.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))){
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShareHelper.stopSDK();
		timer.cancel();
		shoudCansel = true;
		EventBus.getDefault().unregister(this);
	}

	// 第三方分享成功回调
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg2) {
		// 分享成功
		if (plat.getName().equals(SinaWeibo.NAME)) {
			// Platform results are turned into handler messages: Weibo and WeChat post 1, WeChat
			// Moments 3, QQ 4.
			handler.sendEmptyMessage(1);
		} else if (plat.getName().equals(Wechat.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (plat.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (plat.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The error text travels in the message object under what 6; the handler shows a generic
		// failure toast.
		t.printStackTrace();
		// 分享失败
		Message msg = new Message();
		msg.what = 6;
		msg.obj = t.getMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// 分享取消
		handler.sendEmptyMessage(5);
	}

	/**
	 * Main-thread handler that turns share outcomes into toasts: 2 for WeChat, 3 for Moments, 4
	 * for QQ and 6 for failure; other codes show nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {// 微信分享成功
				showToast(mLanguageUtil.getString("wechat_share_succ"));
			}
				break;
			case 3: { // 微信朋友圈分享成功
				showToast(mLanguageUtil.getString("friend_share_succ"));

			}
				break;
			case 4: { // QQ分享成功
				showToast(mLanguageUtil.getString("qq_share_succ"));
			}
				break;
			case 6: {// 分享失败
				showToast(mLanguageUtil.getString("share_fail"));
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConfirmShare() {
		// Asks the server for the share ciphertext for this device with the chosen validity in
		// hours as a string, for example "24" for one day.
		mSProxy.Method("GetDeviceinfoDes", mDevice.imei,
				mValidhour + "");
	}

	@Override
	public void onSystemShare() {
		// Plain-text share through the system chooser. The message text is a localised prefix
		// followed by shareUrl from the last GetDeviceinfoDes reply.
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.setType("text/plain");
		share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_position));
		share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.point_me_my_position)+shareUrl);
		share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share_intent, getString(R.string.my_share)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 carries the validity picker's result; a missing intent leaves mValidhour
		// unchanged.
		if (requestCode == 2) {
			if (data == null) {
				return;
			}
			try {
				// Picker positions 0 to 5 map to 1, 3, 6, 12, 24 and 720 hours (720 is 30 days).
				// Any other position keeps the previous value, though ShareHelper still receives
				// it.
				int selectPos = data.getIntExtra("dialogPosition", 0);
				mShareHelper.setSelectTiem(selectPos);
				switch (selectPos) {
					case 0:
						mValidhour = 1;
						break;
					case 1:
						mValidhour = 3;
						break;
					case 2:
						mValidhour = 6;
						break;
					case 3:
						mValidhour = 12;
						break;
					case 4:
						mValidhour = 24;
						break;
					case 5:
						mValidhour = 720;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open share window and consumes the key; only when no window is
		// showing does the default back behaviour run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if (mShareHelper!= null){
				if(mShareHelper.isShow()){
					mShareHelper.dismiss();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
