/*
 * Shows one tracked device's status and its quick-command buttons, and sends those commands to the
 * device. onCreate reads the device fields from the intent extras and fills the header. It then
 * asks mSProxy for QueryFastInstruction, and the reply arrives later through EventBus in
 * onEventMainThread. reSetRadioGroup applies that reply: it hides unsupported buttons, sets the
 * lock and voltage views, and stores each command's password flag. A button click goes through
 * sendCommand. That either opens a password dialog or sends FastSendIns at once, and a success
 * code of 255 re-queries the state three times so the screen picks up the change.
 */
package com.fennovel.app.modules.device;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CommandDialog;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(value = R.layout.device_control_activity)
public class DeviceControlActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Latest QueryFastInstruction result; null until the first successful reply with a record, so
	 * readers must null-check it.
	 */
	private QueryFastInstructionModel mFastIns;
	/**
	 * Read from the "web_map_shared" preferences key "is_show_web_map" (default false); decides
	 * whether trace and track open the web-map or the native-map activity.
	 */
	private boolean mIsShowWebMap;
	private SharedPreferences mSharedPreferences;

	@ViewInject(R.id.radio_group)
	RadioGroup mRadioGroup;
	@ViewInject(R.id.device_control_rb_set)
	RadioButton mSet;
	@ViewInject(R.id.device_control_rb_unset)
	RadioButton mCancleSet;
	@ViewInject(R.id.device_control_rb_cutedwon)
	RadioButton mCuteDown;
	@ViewInject(R.id.device_control_rb_findcar)
	RadioButton mTraceCar;
	@ViewInject(R.id.device_data_value)
	TextView mPowerV;
	@ViewInject(R.id.device_control_status)
	TextView mDeviceStatus;
	@ViewInject(R.id.tv_fence)
	TextView mFence;
	@ViewInject(R.id.tv_status)
	TextView tvStatus;
	@ViewInject(R.id.tv_zilin)
	TextView tvCommand;
	@ViewInject(R.id.tv_nav)
	TextView tvNav;
	@ViewInject(R.id.tv_trace)
	TextView tvTrace;
	@ViewInject(R.id.tv_warn)
	TextView tvWarn;
	@ViewInject(R.id.tv_track)
	TextView tvTrack;
	@ViewInject(R.id.device_menu_item_icon)
	ImageView mDeviceLock;
	@ViewInject(R.id.device_lock_status)
	ImageView mDeviceLockStatus;

	/**
	 * Wraps the "latlng" parcelable extra; its mLatLng stays null when that extra is absent.
	 */
	private MyLatLng mLat = new MyLatLng(0, 0);
	/**
	 * Set through gpsConversion only when a coordinate was passed in, otherwise it stays null.
	 */
	private MyLatLng mLatLng;
	private MyBitmapDescriptor vStaticDescriptor, vOfflineDescriptor,
			vRunningDescriptor;
	private String vDeviceName = "";


	private String mImei = "";
	private String mName;
	// 地图是否展开标志
	private boolean isMapShow = false;
	// 地图是否初始化完成
	private boolean isMapInitOK = false;
	/**
	 * True means the next oil/power click cuts off; reSetRadioGroup sets it false when the device
	 * reports oilEleStatus "1", so the same button then restores.
	 */
	private boolean flag = true;
	private boolean fortifyStatus = false;
	private String fortifyType;
	// 定位状态： 行驶，静止，离线
	private String mStatus, mActivationFlag, mExpireFlag, mTripFlag = "",
			mIcon = "other", mIsOBD = "0";
	private String carName = "car";
	/**
	 * The five password fields hold flags, not passwords: "1" makes sendCommand ask for the
	 * account password first; they stay null until the first query reply fills them.
	 */
	private String setFortifyPassword;// 设防密码
	private String cancelFortifyPassword;// 撤防密码
	private String intrOilElePassword;// 断油断电密码
	private String recOilElePassword;// 恢复油电密码
	private String findCarPassword;// 寻车密码
	private SharedPre mSp;
	// 判断命令类型标志 0：设防 1：撤防 2：断电
	private int commandType = 0;
	private int deviceType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the query is sent so its reply event cannot be missed; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		mSp = SharedPre.getInstance(this);
		// Must run before initView: it loads mName and vDeviceName, which initNavigationBar
		// (called from inside it) uses for the title.
		getIntentDatas();

		mSharedPreferences = getSharedPreferences(
				"web_map_shared", MODE_PRIVATE);
		mIsShowWebMap = mSharedPreferences.getBoolean(
				"is_show_web_map", false);
		initView();
		// Closed by either the success or the failure event of QueryFastInstruction in
		// onEventMainThread.
		showProgressDialog(
				mLanguageUtil.getString("check_command"), true);
		getFastInstruction();
	}

	/**
	 * Sends the query asynchronously; the result arrives only through onEventMainThread. With no
	 * network it shows a toast and returns, and an empty IMEI sends nothing.
	 */
	private void getFastInstruction() {
		if (Functions.getNetworkState(this) == 0) {
			showToast(getString(R.string.protocol_network_none));
			return;
		}
		if (!mImei.isEmpty())
			mSProxy.Method("QueryFastInstruction", mImei);
	}

	private void initView() {
		mSet.setText(mLanguageUtil.getString("device_command_arm"));
		mCancleSet.setText(mLanguageUtil.getString("device_command_disarm"));
		mCuteDown.setText(mLanguageUtil.getString("device_command_oilpower"));
		mTraceCar.setText(mLanguageUtil.getString("device_control_search"));
		tvStatus.setText(mLanguageUtil.getString("main_device_status"));
		tvCommand.setText(mLanguageUtil.getString("main_list_commond"));
		tvNav.setText(mLanguageUtil.getString("common_navagation"));
		tvTrace.setText(mLanguageUtil.getString("common_trace"));
		tvWarn.setText(mLanguageUtil.getString("common_alarm"));
		tvTrack.setText(mLanguageUtil.getString("common_track"));
		mFence.setText(mLanguageUtil.getString("common_fence"));
		// INVISIBLE rather than GONE, so the fence entry keeps its place in the layout for
		// non-normal users.
		if (!GlobalData.isNormalUser) {
			mFence.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取传递过来的Intent
	 */
	private void getIntentDatas() {
		// Expects the extras bundle to exist. It also expects devicename, ActivationFlag,
		// ExpireFlag and Status to be non-null, since they are dereferenced below.
		mImei = getIntent().getExtras().getString("imei");
		mTripFlag = getIntent().getExtras().getString("tripflag");
		mStatus = getIntent().getExtras().getString("Status");
		mIcon = getIntent().getExtras().getString("icon");
		mIsOBD = getIntent().getExtras().getString("isobd");
		mName = getIntent().getExtras().getString("devicename");
		mLat.mLatLng = (LatLng) getIntent().getParcelableExtra("latlng");
		mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
		mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
		// An empty device name falls back to the IMEI, e.g. name "" shows the IMEI as the title.
		vDeviceName = mName.isEmpty() ? mImei : mName;
		initNavigationBar();

		if (null != mLat.mLatLng) {
			// 坐标转换
			MyLatLng setLatlng = new MyLatLng(mLat.mLatLng.latitude,
					mLat.mLatLng.longitude);
			mLatLng = setLatlng.gpsConversion(setLatlng);
		}
		// 判断设备状态
		if (mActivationFlag.equalsIgnoreCase("0")) {
			// Order sets the precedence: unactivated wins over arrearage, which wins over live
			// status. For example, ActivationFlag "1", ExpireFlag "0", Status "2" shows arrearage.
			mDeviceStatus.setText(getString(R.string.main_device_status_unactivated));
		} else if (mExpireFlag.equalsIgnoreCase("0")) {
			mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_arrearage"));
		} else {
			// Status "0", "1" and "2" map to offline, static and running; any other value leaves
			// the status text as the layout set it.
			switch (mStatus) {
			case "0":
				mDeviceStatus.setText(getString(R.string.main_device_status_offline));
				break;
			case "1":
				mDeviceStatus.setText(getString(R.string.main_device_status_static));
				break;
			case "2":
				mDeviceStatus.setText(getString(R.string.main_device_status_running));
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initNavigationBar() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 210 dp to pixels, e.g. 420 px at density 2.0; the title is capped to one line
		// of that width.
		int maxWidth = (int) (210 * dm.density);
		getNavigation().getNavTitleView().setMaxWidth(maxWidth);
		getNavigation().getNavTitleView().setMaxLines(1);
		// Custom right-bar view whose image button opens DeviceDetailActivity for this IMEI;
		// clearRightBar runs before addRightBar so only this view shows.
		LinearLayout v = (LinearLayout) getLayout(R.layout.device_control_title_imgbtn);
		ImageButton ibtn = (ImageButton) v.findViewById(R.id.img_vedio);
		if (!vDeviceName.isEmpty()) {
			mNavigation.setNavTitle(vDeviceName);
		}
		mNavigation.setShowRightButton(false);
		ibtn.setImageResource(R.drawable.device_control_title_right);
		ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("imei", mImei);
				startActivity(DeviceDetailActivity.class, bundle);
			}
		});
		mNavigation.setOnMenuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNavigation.clearRightBar();
		mNavigation.addRightBar(v);
		mNavigation.setNavBackgroundImageRes(R.color.common_transparent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Matches the register in onCreate; without it the bus would keep delivering events to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * xUtils binds every listed id to this method, so each view needs a case below to do anything.
	 */
	@OnClick(value = { R.id.device_control_rb_set, R.id.device_control_rb_unset,
			R.id.device_control_rb_cutedwon, R.id.device_control_rb_findcar,
			R.id.device_data_value, R.id.tv_trace, R.id.tv_zilin, R.id.tv_nav,
			R.id.tv_warn, R.id.tv_fence,R.id.tv_track})
	@Override
	public void onClick(View v) {
		// Shared by all branches, but only the navigation branches fill it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.device_control_rb_set:
			commandType = 0;
			String text = mLanguageUtil.getString("device_command_arm");
			sendCommand("setDefence", text, setFortifyPassword);
			break;
		case R.id.device_control_rb_unset:
			commandType = 1;
			text = mLanguageUtil.getString("device_command_disarm");
			sendCommand("cancelDefence", text, cancelFortifyPassword);
			break;
		case R.id.device_control_rb_cutedwon:
			// Cut or restore is chosen from flag, which mirrors the last reported oil/power state.
			if (flag == true) {
				commandType = 2;
				sendCommand("interruptOilAndElect",
						mLanguageUtil.getString("device_command_oilpower"),
						intrOilElePassword);
			} else {
				commandType = 3;
				sendCommand("recoveryOilAndElect",
						mLanguageUtil.getString("device_command_restoreoli"),
						recOilElePassword);
			}
			break;
		case R.id.device_control_rb_findcar:
			commandType = 3;
			sendCommand("findCar",
					mLanguageUtil.getString("device_control_search"),
					findCarPassword);
			break;
		// Requests a voltage reading only when the device reports an empty powerValue, the case
		// where the label shows the "show power value" prompt. The "0" flag means no password
		// dialog.
		case R.id.device_data_value:
			if (mFastIns != null && mFastIns.powerValue != null
					&& mFastIns.powerValue.isEmpty()) {
				sendCommand("powerValue",
						mLanguageUtil.getString("device_command_getvoltage"),
						"0");
			}
			break;
		case R.id.tv_zilin:
			if (Functions.isTasteAccount(this)) {
				showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
			} else {
				bundle.putString("imei", mImei);
				bundle.putString("icon", mIcon);
				startActivity(CommandActivity.class, bundle);
			}

			break;
		case R.id.tv_nav:
			bundle.putString("imei", mImei);
			startActivity(NavigationActivity.class, bundle);
			break;
		case R.id.tv_trace:
			bundle.putString("imei", mImei);
			bundle.putString("icon", mIcon);
			bundle.putString("devicename", mName);
			bundle.putString("tripflag", mTripFlag);
			bundle.putString("isobd", mIsOBD);
			if (mIsShowWebMap) {
				startActivity(DevicePointWebActivity.class,
						bundle);
			} else {
				startActivity(DevicePointActivity.class,
						bundle);
			}

			break;
		case R.id.tv_warn:
			bundle.putString("imei", mImei);
			startActivity(AlarmActivity.class, bundle);
			break;
		case R.id.tv_fence:
			// Fence and track forward the original intent extras unchanged rather than building a
			// new bundle.
			startActivity(FenceApplyActivity.class, getIntent().getExtras());
			break;
		case R.id.tv_track:
			if(mIsShowWebMap){
				startActivity(DeviceTrackWebActivity.class, getIntent()
						.getExtras());
			}else {
				startActivity(DeviceTrackActivity.class, getIntent().getExtras());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns silently when no user is logged in, and trial accounts only get a toast. A flag of
	 * exactly "1" routes through the password dialog. Any other value, including null before the
	 * first query reply, sends the command straight away.
	 */
	private void sendCommand(String key, String name, String commandPassword) {
		Log.e("APi", "findCarPassword:  = " + findCarPassword);
		Log.e("APi", "setFortifyPassword:  = " + setFortifyPassword);
		Log.e("APi", "intrOilElePassword:  = " + intrOilElePassword);
		Log.e("APi", "recOilElePassword:  = " + recOilElePassword);
		Log.e("APi", "findCarPassword:  = " + findCarPassword);
		if (GlobalData.getUser() == null) {
			return;
		}
		if (Functions.isTasteAccount(this)) {
			showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
		} else {
			if ("1".equals(commandPassword)) {
				showDialog(key, name);
			} else {
				showProgressDialog(
						mLanguageUtil.getString("send_command"));
				mSProxy.Method("FastSendIns", mImei, key,
						name);
			}
		}
	}

	/**
	 * The onEventMainThread name makes greenrobot EventBus deliver this on the UI thread. It
	 * handles replies to both requests, and every branch closes the progress dialog first.
	 */
	public void onEventMainThread(EventBusModel bus) {
		if (bus.flag
				.equals(C.message.getSuccessFlag("FastSendIns"))) {
			closeProgressDialog();
			PackageModel pm = bus.getData();
			// Code 255 means the command was accepted; the package data is the message to show,
			// and respondCommand then polls for the new state.
			if (bus.getCode() == 255) {
				showToast((String) pm.getData());
				respondCommand();
			} else
				showToast(RetCode.getCodeMsg(getApplication(), bus.getCode()));
		} else if (bus.flag.equals(C.message
				.getFailureFlag("FastSendIns"))) {
			closeProgressDialog();
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
		if (bus.flag.equals(C.message
				.getSuccessFlag("QueryFastInstruction"))) {
			closeProgressDialog();
			PackageModel pm = bus.getData();
			// Code 0 with a record stores the model and refreshes every control; code 0 without a
			// record only shows "no data".
			if (bus.getCode() == 0) {
				if (!pm.isNullRecord) {
					mFastIns = (QueryFastInstructionModel) pm.getData();
					reSetRadioGroup(mFastIns);
				}else {
					showToast(mLanguageUtil.getString("common_not_data"));
				}
			} else
				showToast(RetCode.getCodeMsg(getApplication(), bus.getCode()));
		} else if (bus.flag
				.equals(C.message
						.getFailureFlag("QueryFastInstruction"))) {
			closeProgressDialog();
			showToast(getString(R.string.protocol_send_failure_and_error_code));
		}
	}

	/**
	 * Message 0 re-runs the state query; respondCommand is its only sender.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Log.e("lzx", "handleMessage: 显示电压...");
				getFastInstruction();
			}
		}
	};

	/**
	 * 获取状态消息
	 */
	private void respondCommand() {
		// Queries now, after 2000 ms and after 4000 ms, so the screen catches the device's state
		// change once it reports it; each reply passes through reSetRadioGroup again.
		mHandler.sendEmptyMessage(0);
		mHandler.sendEmptyMessageDelayed(0, 2000);
		mHandler.sendEmptyMessageDelayed(0, 4000);
	}

	/**
	 * @param mFastIns
	 *            重设各个radiobutton的状态
	 */
	private void reSetRadioGroup(QueryFastInstructionModel mFastIns) {
		// 判断设防状态
		if ("0".equals(mFastIns.fortifyStatus)) {
			// fortifyStatus "0" shows the unlocked icon and "1" the locked one; any other value
			// keeps the current icon.
			mDeviceLockStatus.setImageResource(R.drawable.device_unlock_icon);
		} else if ("1".equals(mFastIns.fortifyStatus)) {
			mDeviceLockStatus.setImageResource(R.drawable.device_locked_icon);
		}
		// null hides the voltage view, an empty string shows a tap prompt (see the
		// device_data_value click), and a value is formatted into the voltage text.
		if (mFastIns.powerValue == null) {
			mPowerV.setVisibility(View.GONE);
		} else if (mFastIns.powerValue.isEmpty()) {
			mPowerV.setVisibility(View.VISIBLE);
			mPowerV.setText(mLanguageUtil.getString("show_power_value"));
		} else {
			mPowerV.setVisibility(View.VISIBLE);
			mPowerV.setText(String.format(mLanguageUtil.getString("device_date_value_text"), mFastIns.powerValue));
		}
		// Icon URL is ICON_HOST + "console_" + icon + "_offline_3.png" when status is "0",
		// otherwise "_online_3.png". For example, icon "car" with status "2" gives ICON_HOST +
		// "console_car_online_3.png"; nothing loads when mStatus is null.
		if (mIcon != null && !mIcon.isEmpty()) {
			StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
			if (mStatus != null) {
				if (mStatus.equals("0")) {
					sb.append("console_").append(mIcon).append("_")
							.append("offline").append("_3.png");
				} else {
					sb.append("console_").append(mIcon).append("_")
							.append("online").append("_3.png");
				}
				mImageHelper.loadImage(sb.toString(), mDeviceLock);
			}
		}

		// These checks only hide buttons and nothing here shows them again, so a later refresh
		// cannot bring one back. The *Show fields must be non-null.
		if (mFastIns.setFortifyShow.equals("0")) {
			mSet.setVisibility(View.GONE);
		}
		if (mFastIns.cancelFortifyShow.equals("0")) {
			mCancleSet.setVisibility(View.GONE);
		}
		if (mFastIns.oilEleShow.equals("0")) {
			mCuteDown.setVisibility(View.GONE);
		}
		// oilEleStatus "1" relabels the button as restore and clears flag, so the next click sends
		// recoveryOilAndElect.
		if (mFastIns.oilEleStatus != null
				&& mFastIns.oilEleStatus.equals("1")) {
			mCuteDown.setText(mLanguageUtil.getString("device_command_restoreoli"));
			flag = false;
		} else {
			mCuteDown.setText(mLanguageUtil.getString("device_command_oilpower"));
			flag = true;
		}

		if (mFastIns.findCarShow.equals("0")) {
			mTraceCar.setVisibility(View.GONE);
		}
		// Only ever set to true here, and only when fortifyStatus is "0".
		if (mFastIns.fortifyStatus != null
				&& mFastIns.fortifyStatus.equals("0")) {
			fortifyStatus = true;
		}
		Log.e("Api", "mFastIns.setFortifyPassword:  = "
				+ mFastIns.setFortifyPassword);
		Log.e("Api", "mFastIns.cancelFortifyPassword:  = "
				+ mFastIns.cancelFortifyPassword);
		Log.e("Api", "mFastIns.intrOilElePassword:  = "
				+ mFastIns.intrOilElePassword);
		Log.e("Api", "mFastIns.recOilElePassword:  = "
				+ mFastIns.recOilElePassword);
		// A missing password flag defaults to "0", meaning that command is sent without a dialog.
		setFortifyPassword = mFastIns.setFortifyPassword == null ? "0"
				: mFastIns.setFortifyPassword;
		cancelFortifyPassword = mFastIns.cancelFortifyPassword == null ? "0"
				: mFastIns.cancelFortifyPassword;
		intrOilElePassword = mFastIns.intrOilElePassword == null ? "0"
				: mFastIns.intrOilElePassword;
		recOilElePassword = mFastIns.recOilElePassword == null ? "0"
				: mFastIns.recOilElePassword;
		findCarPassword = mFastIns.findCarPassword == null ? "0"
				: mFastIns.findCarPassword;
	}

	/**
	 * 拼接图标地址
	 */
	private String appendIconSrc(QueryFastInstructionModel arg) {

		StringBuffer sb = new StringBuffer(Constant.ICON_HOST);

		if (arg.fortifyStatus == null)
			sb.append("console_").append(arg.mcUseScrope).append("_")
					.append("0").append("_3.png");
		else
			sb.append("console_").append(arg.mcUseScrope).append("_")
					.append(arg.fortifyStatus).append("_3.png");
		if (arg.mcUseScrope != null) {
			deviceType = 1;
		}
		return sb.toString();
	}

	/**
	 * 修改返回图层图片资源
	 */
	private String responseImgUrl(String set) {
		StringBuffer sb = new StringBuffer(Constant.ICON_HOST);
		sb.append("console_").append(mFastIns.mcUseScrope).append("_")
				.append(set).append("_3.png");
		return sb.toString();
	}

	/**
	 * 弹出密码
	 */
	private void showDialog(final String commandName,
			final String commandContent) {
		// The negative button acts as confirm. Empty input and a wrong password each show a toast
		// and leave the dialog open. A match, checked by comparing pswdHash of the input with the
		// stored user hash, dismisses it and sends FastSendIns behind a non-cancelable progress
		// dialog.
		final CommandDialog dialog = new CommandDialog(DeviceControlActivity.this);
		dialog.createDialog();
		dialog.setButtonNegativeClickListener(new View.OnClickListener() {
			// 密码确认点击事件
			@Override
			public void onClick(View v) {
				String str = dialog.getCommandPassword();
				if (TextUtils.isEmpty(str)) {
					showToast(mLanguageUtil.getString("common_input_pwd"));
				} else if (SharedPre.pswdHash(str).equals(mSp.getUserPswd())) {
					dialog.dismiss();
					showProgressDialog(mLanguageUtil.getString("send_command"), false);
					mSProxy.Method("FastSendIns", mImei, commandName,
							commandContent);
				} else {
					showToast(mLanguageUtil.getString("wrong_commmand_password"));
				}
			}
		});
		dialog.show();
	}

}
