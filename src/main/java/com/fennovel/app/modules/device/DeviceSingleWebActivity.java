/*
 * Shows one device's position page in a WebView loaded from the API host, with a slide-up bottom
 * panel that shows that device's detail. The page's script calls clickDevice through the "JimiApp"
 * bridge. That call changes the current device and posts message 0 to mHandler, which runs
 * showDeviceInfo on the main thread. showDeviceInfo resets the panel and sends a GetCarDetail
 * request; the matching EventBus reply reaches onEventMainThread and is drawn by setBottomText.
 * Grid items and footer buttons then open other screens, passing the current device and the last
 * detail as Bundle extras.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the grid's item listener, the loading view's retry listener, the footer click handler
 * and the address-lookup callback, so each of those events lands in this one object.
 */
public class DeviceSingleWebActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, View.OnClickListener,OnGetAddressCallback {

	public static final String TAG_EMPT = "EMPT";
	public static final String USER_CAN_ADD_DEVICE = "3";
	public static final String USER_CAN_CHANGE_ACCOUNT = "1";
	@ViewInject(R.id.device_single_webview)
	WebView mWebView;
	@ViewInject(R.id.control_view)
	MapControlView mMapControlView;
	@ViewInject(R.id.main_home_foot_track)
	TextView textTrack;
	@ViewInject(R.id.main_home_foot_stitic_time)
	TextView mStaticTime;
	@ViewInject(R.id.main_home_foot_orbit)
	TextView textPlayBack;
	@ViewInject(R.id.main_home_slideView)
	SlideBottomPanel mBottomPanel;
	@ViewInject(R.id.main_home_foot_show)
	private LinearLayout mTitleView;
	@ViewInject(R.id.main_home_foot_title)
	TextView mDeviceName;
	@ViewInject(R.id.main_home_refresh_text)
	TextView mRefresh;
	@ViewInject(R.id.main_home_foot_arrow_down)
	CheckBox mFootArrowDownUp;
	@ViewInject(R.id.main_home_foot_before_car)
	FrameLayout mBeforeDevice;
	@ViewInject(R.id.main_home_foot_before_next)
	FrameLayout mNextDevice;
	@ViewInject(R.id.main_home_foot_drive_status)
	TextView mDviceStatus;
	@ViewInject(R.id.main_home_foot_acc_status)
	TextView mAccstatus;
	@ViewInject(R.id.main_home_foot_locate_type)
	TextView mLocateType;
	@ViewInject(R.id.main_home_foot_device_speed)
	TextView mDeviceSpeed;
	@ViewInject(R.id.main_home_foot_locate_num)
	TextView mGPSNumber;
	@ViewInject(R.id.main_home_foot_locate_time)
	TextView mLocateTime;
	@ViewInject(R.id.main_home_foot_communicate_time)
	TextView mCommunicateTime;
	@ViewInject(R.id.main_home_foot_addr)
	TextView mAddress;
	@ViewInject(R.id.main_home_foot_see_addr)
	TextView mSearchAddr;

	@ViewInject(R.id.device_detail_battery_layout)
	LinearLayout mBatteryLayout;
	@ViewInject(R.id.device_detail_batteryView)
	BatteryView mBatteryView;
	@ViewInject(R.id.device_detail_batteryView_tv)
	TextView mBatteryText;
	@ViewInject(R.id.device_detail_batteryView_can_use)
	TextView mBatterySurplus;

	public View mMapView;

	@ViewInject(R.id.main_home_foot_controller)
	GridView mFunctions;
	@ViewInject(R.id.device_home_foot_loadingview)
	LoadingView mLoadingView;
	private final String EXPERIENCEACCOUNT = "12";

	/**
	 * Device list that getDeviceList copies into the "arraylist" extra and that the previous/next
	 * buttons index with mShowDevice.
	 */
	private List<Device> mAllDevices = new ArrayList<Device>();
	private SharedPre mSharedPre;
	private List<HashMap<String, Object>> mDatas;
	private boolean isAlpha = false;
	private boolean isHidden = true;
	private boolean isPause = false;
	/**
	 * Index into mAllDevices; the previous/next buttons keep it within 0 to size minus one.
	 */
	private int mShowDevice = 0;
	private View mEmptView;
	private MyCircleOverlay mCircleOverlay;
	private Device mCurrentDevice, mDevice;
	/**
	 * Starts as an empty DeviceDetail and is replaced by each successful reply in setBottomText;
	 * onItemClick and the track button read their flags from it.
	 */
	private DeviceDetail mDeviceDetail = new DeviceDetail();
	/**
	 * Checked by handler message 1 and set back to true when an "isAlpha" event arrives.
	 */
	private boolean isFirst = true;

	public static final int RESULTCODE = 55;
	public static final int REQUESTCODE = 66;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so the content view already
		// exists at that point.
		setContentView(R.layout.activity_device_single_web);
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; until then, bus events reach onEventMainThread.
		EventBus.getDefault().register(this);

		final Bundle bundle = getIntent().getExtras();
		mDevice = (Device) bundle.getSerializable("device");
		// Both fields refer to the same Device object, so later changes made through
		// mCurrentDevice, such as in clickDevice, also show through mDevice.
		mCurrentDevice = mDevice;
		if (mDevice != null && mDevice.deviceName != null)
			getNavigation().setNavTitle(mDevice.deviceName);
		mLoadingView.setNetworkRetryListener(this);
		mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
		mSharedPre = SharedPre.getInstance(this);
		initView();
		initWebView();
	}

	private void initView() {
		mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));
		textTrack.setText(mLanguageUtil.getString("common_track"));
		textPlayBack.setText(mLanguageUtil.getString("common_trace"));
	}

	private void initWebView() {
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
		mWebView.getSettings().setDatabaseEnabled(true);

		// Exposes this activity to page script under the name "JimiApp"; only methods marked
		// @JavascriptInterface, here clickDevice, can be called from it.
		mWebView.addJavascriptInterface(this, "JimiApp");
		String userID =mSharedPre.getUserID();
		// subUserId, token, deviceName and imei are URL-encoded before they go into the query;
		// userId is appended as it is read.
		String url=Constant.API_HOST+"/api/locationIndex?ver=2&" +
				"userId="+userID+"&subUserId="+URLEncoder.encode(GlobalData.getUser().id)+"&token="+URLEncoder.encode(GlobalData.getUser().loginToken)+"&deviceName="+URLEncoder.encode(mDevice.deviceName)+"&imei="+URLEncoder.encode(mDevice.imei);
		mWebView.loadUrl(url);

		mWebView.setWebChromeClient(new WebChromeClient() {

		});


		mWebView.setWebViewClient(new WebViewClient() {

			// Returns true on both paths, so the WebView never handles the navigation itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages on the API host are reloaded inside this WebView; any other URL is handed
				// to an outside app.
				if (isApiHostUrl(url)) {
					view.loadUrl(url);
					return true;
				}
				// If no app can open the URL, the error is logged and the page stays where it was.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("DeviceSingleWeb", "no activity for url");
				}
				return true;
			}
		});
	}

	/**
	 * Matches host and scheme without regard to case, and port exactly.
	 */
	private boolean isApiHostUrl(String url) {
		if (url == null)
			return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(String.valueOf(Constant.API_HOST));
		// Uri.getPort gives -1 when no port is written, so if the base names no port, a target
		// that names one explicitly, even the scheme's default, does not match.
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	//h5点击后闪跳转过来
	@JavascriptInterface
	public void clickDevice(String imei, String deviceName, String icon){
		// Bridge calls arrive on a WebView background thread. The new values are written into the
		// shared device object, and the view work is posted to mHandler as message 0 so that it
		// runs on the main thread.
		mCurrentDevice.imei =imei;
		mCurrentDevice.deviceName =deviceName;
		mCurrentDevice.icon = icon;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void initNavigationBar() {
		// The title's maximum width is 180 dp turned into pixels; at density 2 that is 360 px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		getNavigation().getNavTitleView().setMaxWidth((int) (density * 180));
		getNavigation().getNavTitleView().setMaxLines(1);
		getNavigation().setHiddenSysLeftButton();
		getNavigation().setShowRightButton(false);
		getNavigation().setShowBackButton(false);
	}

	/**
	 * 进入详情页面时控制设备按钮的点击
	 */
	private void controlChangeButton() {
		// Both previous/next device buttons are always hidden on this screen.
		mBeforeDevice.setVisibility(View.GONE);
		mNextDevice.setVisibility(View.GONE);
	}

	/**
	 * 展示设备信息
	 */
	private void showDeviceInfo() {

		// Shows the spinner and disables the function grid until setBottomText enables it again.
		// After a failed or empty reply the grid stays disabled.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		mFunctions.setEnabled(false);
		if (mBottomPanel.isPanelShowing()) {
			mBottomPanel.hidePanel();
		}
		// Makes the chosen device the globally shared current device before its detail is
		// requested.
		GlobalData.setDevice(mCurrentDevice);
		String site = mCurrentDevice.deviceName;
		// Falls back to the IMEI when the name is missing or empty.
		if (site == null || site.isEmpty())
			site = mCurrentDevice.imei;

		controlChangeButton();
		mDeviceName.setText(site);
		mDviceStatus.setVisibility(View.GONE);
		mStaticTime.setVisibility(View.GONE);
		mSearchAddr.setVisibility(View.VISIBLE);
		mAddress.setVisibility(View.GONE);
		mBottomPanel.showPanelTitle();
		// Clears the previous device's values so that none are left showing while the new detail
		// loads.
		mStaticTime.setText("");
		mAccstatus.setText("");
		mDeviceSpeed.setText("");
		mStaticTime.setText("");
		mGPSNumber.setText("");
		mLocateTime.setText("");
		mCommunicateTime.setText("");
		// A network state of 0 shows the error view and sends no request; the retry button then
		// goes through onNetworkRetryEvent.
		if (Functions.getNetworkState(this) == 0) {
			mLoadingView.showNetworkError();
			return;
		}
		// The reply is matched in onEventMainThread by the success or failure flag built for
		// "GetCarDetail".
		mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
	}

	/**
	 * 获取详情信息后赋值
	 * @param model
	 */
	public void onEventMainThread(EventBusModel model) {
		// greenrobot EventBus calls methods named onEventMainThread on the main thread. The
		// "isAlpha" reset is handled even while paused.
		if (model.flag.equalsIgnoreCase("isAlpha")) {
			isAlpha = false;
			isFirst = true;
			mBottomPanel.hidePanelTitle();
		}
		// Replies that arrive while the activity is paused or destroyed are dropped, so a hidden
		// screen is not redrawn.
		if (isPause)
			return;
		if (model.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
			PackageModel model2 = model.getData();
			// Only code 0 with a non-empty record is drawn; any other reply shows the no-result
			// view.
			if (model.getCode() == 0) {
				if (!model2.isNullRecord) {
					// This local shadows the field; setBottomText stores it into the field.
					DeviceDetail mDeviceDetail = (DeviceDetail) model2.getData();
					// Copies the fresh status onto the current device so that the controller
					// screen's "Status" extra matches the panel.
					mCurrentDevice.status = mDeviceDetail.status;
					setBottomText(mDeviceDetail);
				} else {
					mLoadingView.showNoResultData(getString(R.string.common_not_result));
				}
			} else {
				mLoadingView.showNoResultData(getString(R.string.common_not_result));
			}

		} else if (model.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
			showToast(getString(R.string.protocol_send_failure_and_error_code));
			mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
		}
	}

	private void setBottomText(DeviceDetail mDeviceDetail) {
		this.mDeviceDetail = mDeviceDetail;
		int mapsotion = -1;
		// Users who are not normal users lose menu entry 2; a consoleFlag of "0" removes entry 5.
		// -1 stands for nothing hidden.
		if (!GlobalData.isNormalUser)
			mapsotion = 2;
		int hidePosion = -1;
		if (mDeviceDetail.consoleFlag.equalsIgnoreCase("0")) {
			hidePosion = 5;
		}
		initDatas(hidePosion, mapsotion);
		// A new adapter is built on every detail reply, because the visible entries depend on that
		// reply.
		HomeGridAdapter mAdatpter = new HomeGridAdapter(mDatas, this, mFunctions);
		mFunctions.setAdapter(mAdatpter);
		mFunctions.setOnItemClickListener(this);
		if (mCircleOverlay != null) {
			// 删除原有圆形
			mCircleOverlay.remove();
		}

		// Unlike showDeviceInfo, only a null name falls back to the IMEI here; an empty name is
		// shown as empty.
		String site = mDeviceDetail.deviceName;
		if (site == null)
			site = mDeviceDetail.imei;
		mDeviceName.setText(site);
		refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status,
				mDeviceDetail.speedType);
		mLocateType.setVisibility(View.VISIBLE);
		mGPSNumber.setVisibility(View.VISIBLE);
		// An unknown position type hides both the locate type and the satellite count.
		if (mDeviceDetail.posType.equalsIgnoreCase("GPS")) {
			setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_gps));
		} else if (mDeviceDetail.posType.equalsIgnoreCase("WIFI")) {
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
		} else if (mDeviceDetail.posType.equalsIgnoreCase("LBS")) {
			setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_lbs));
		} else if (mDeviceDetail.posType.equalsIgnoreCase("BEACON")) {
			setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
		} else {
			mLocateType.setVisibility(View.GONE);
			mGPSNumber.setVisibility(View.GONE);
		}

		// ACC text shows only when accFlag is exactly "0" in any letter case; acc values other
		// than "0" and "1" leave the text as it was.
		if (mDeviceDetail.accFlag == null || !mDeviceDetail.accFlag.equalsIgnoreCase("0"))
			mAccstatus.setVisibility(View.GONE);
		else {
			mAccstatus.setVisibility(View.VISIBLE);
			if (mDeviceDetail.acc.equalsIgnoreCase("0")) {
				setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
			} else if (mDeviceDetail.acc.equalsIgnoreCase("1")) {
				setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
			}
		}

		setTextOrEmpty(mDeviceSpeed, mDeviceDetail.getSpeed());
		// idelTiem must not be null; an empty value clears the idle time instead of being
		// formatted.
		if (mDeviceDetail.idelTiem.isEmpty()) {
			setTextOrEmpty(mStaticTime, "");
		} else {
			setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));
		}
		// gpsNum must parse as an integer; a negative count such as "-1" is shown as "0".
		setTextOrEmpty(mGPSNumber,
				Integer.valueOf(mDeviceDetail.gpsNum) >= 0 ? mDeviceDetail.gpsNum : "0");
		setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
		setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);

		// 电量显示
		Log.e("yzy1", "homefragment: "+mDeviceDetail.electQuantity );
		// The battery row shows only when electQuantity is present and non-empty, and it must then
		// be an integer percent.
		if(null != mDeviceDetail.electQuantity && !"".equals(mDeviceDetail.electQuantity)) {//电池电量
			mBatteryLayout.setVisibility(View.VISIBLE);
			final int level = Integer.parseInt(mDeviceDetail.electQuantity);//电池电量
			// The percent is scaled to a fraction for the view; "75" gives 0.75 and the label
			// "75%".
			mBatteryView.setPower(level/100f);
			mBatteryText.setText(level+"%");
			// The remaining-time line has its own empty check, so a level can show without an
			// estimate.
			if(null != mDeviceDetail.surplusTime && !"".equals(mDeviceDetail.surplusTime)) {//剩余电量可用时间
				mBatterySurplus.setVisibility(View.VISIBLE);
				mBatterySurplus.setText(mLanguageUtil.getString("device_battery_use_long")+Functions.getIdelTiem(mDeviceDetail.surplusTime));
			}else{
				mBatterySurplus.setVisibility(View.GONE);
			}
		}else{
			mBatteryLayout.setVisibility(View.GONE);
		}
		// Drawing ends by removing the loading cover and enabling the grid again.
		mLoadingView.setVisibility(View.GONE);
		mFunctions.setEnabled(true);
	}

	/**
	 * Builds the grid's icon and text maps from the parallel C.MenuIcon and C.MenuName arrays,
	 * skipping the two given indices.
	 */
	private List<HashMap<String, Object>> initDatas(int hiddenIndex, int otherHiddenIndex) {
		mDatas = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < C.MenuIcon.length; i++) {
			// With 5 and 2 hidden, the grid holds entries 0, 1, 3, 4 and 6 onward, so grid
			// positions no longer equal array indices; onItemClick therefore matches by text.
			if(i != hiddenIndex && i != otherHiddenIndex) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("icon", C.MenuIcon[i]);
				item.put("text", C.MenuName[i]);
				mDatas.add(item);
			}
		}
		return mDatas;
	}

	/**
	 * Picks the status label and badge colour. "Not activated" comes first, then "expired", then
	 * the status code.
	 */
	private void refreshDeviceStatus(String activeFlag, String expireFlag, String status,
									 String speedType) {
		String temp = "";
		// Activation is checked before expiry, so a device that is both inactive and expired is
		// shown as unactivated.
		if (activeFlag.equals("0")) {
			// 设备是否已经激活 0-未激活 1-激活
			mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
			temp = getString(R.string.main_device_status_unactivated);
			mStaticTime.setVisibility(View.GONE);
		} else if (expireFlag.equals("0")) {
			// 设备是否过期 0-过期 1-未过期
			mBottomPanel.hidePanelTitle();
		} else {
			mStaticTime.setVisibility(View.VISIBLE);
			// A status outside "0", "1" and "2" leaves the label empty unless the speed override
			// below sets it.
			switch (status) {
				// 设备状态 0-离线 1-静止 2-行驶
				case "2":
					mDviceStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
					mStaticTime.setVisibility(View.GONE);
					temp = getString(R.string.main_device_status_running);
					break;
				case "1":
					mDviceStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
					mStaticTime.setVisibility(View.VISIBLE);
					mStaticTime.setTextColor(getResources().getColorStateList(
							R.color.common_color_ff4151));
					temp = getString(R.string.main_device_status_static);
					break;
				case "0":
					mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
					mStaticTime.setVisibility(View.VISIBLE);
					mStaticTime.setTextColor(getResources().getColorStateList(
							R.color.common_color_919191));
					temp = getString(R.string.main_device_status_offline);
					break;
			}
			// A non-"0" speed type with a status that is not offline replaces the label with
			// "online" and hides the idle time; for example, status "2" with speedType "1" shows
			// "online" instead of "running".
			if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
				temp = getString(R.string.common_online);
				mStaticTime.setVisibility(View.GONE);
			}
		}
		setTextOrEmpty(mDviceStatus, temp);
		mDviceStatus.setVisibility(View.VISIBLE);
	}

	/**
	 * Null is shown as an empty string, so fields missing from a reply clear the view rather than
	 * keep old text.
	 */
	public void setTextOrEmpty(TextView txt, String value) {
		if (value == null) {
			txt.setText("");
		} else {
			txt.setText(value);
		}
	}

	// 点击处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle b = new Bundle();
		// Items are told apart by their shown text, so each label must be unique and must match
		// the string resource it is compared with.
		String txt = (String) mDatas.get(position).get("text");
		if (txt.equals(getString(R.string.common_commond))) {
			// Both the test-account check and the activation check block the command screen with a
			// toast.
			if (Functions.isTasteAccount(DeviceSingleWebActivity.this)) {
				showToast(getString(R.string.protocol_test_account_no_right));
				return;
			}
			// activationFlag comes from the last detail reply; the grid is disabled until that
			// reply is drawn.
			if (mDeviceDetail.activationFlag.equalsIgnoreCase("0")) {
				showToast(getString(R.string.device_expired));
				return;
			}
			b.putString("imei", mCurrentDevice.imei);
			b.putString("icon", mCurrentDevice.icon);
			startActivity(CommandActivity.class, b);
		} else if (txt.equals(getString(R.string.common_alarm))) {
			b.putString("imei", mCurrentDevice.imei);
			startActivity(AlarmActivity.class, b);
		} else if (txt.equals(getString(R.string.common_fence))) {
			b.putString("ActivationFlag", mDeviceDetail.activationFlag);
			b.putString("ExpireFlag", mDeviceDetail.expireFlag);
			b.putString("imei", mCurrentDevice.imei);
			// As in the controller branch, latLng is passed only when it is known.
			if (mCurrentDevice.latLng != null)
				b.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
			startActivity(FenceApplyActivity.class, b);
		} else if (txt.equals(mLanguageUtil.getString("common_search"))) {
			b.putString("imei", mCurrentDevice.imei);
			startActivity(NavigationActivity.class, b);
		} else if (txt.equals(getString(R.string.common_info))) {
			b.putString("imei", mCurrentDevice.imei);
			startActivity(DeviceDetailActivity.class, b);
		} else if (txt.equals(getString(R.string.common_redio))) {
			//录音列表
			b.putString("mctype", mDeviceDetail.mcType);
			b.putString("imei", mCurrentDevice.imei);
			b.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
			startActivity(DeviceRecordActivity.class, b);
		} else if (txt.equals(getString(R.string.common_controller))) {
			b.putString("tripflag",mDeviceDetail.tripFlag);
			b.putString("imei", mCurrentDevice.imei);
			b.putString("icon", mCurrentDevice.icon);
			b.putString("devicename", mCurrentDevice.deviceName);
			b.putString("Status", mCurrentDevice.status);
			b.putString("ActivationFlag", mDeviceDetail.activationFlag);
			b.putString("ExpireFlag", mDeviceDetail.expireFlag);
			b.putString("isobd", mDeviceDetail.isOBDflag);
			// latLng is set only once the address lookup in onClick has run, so the extra may be
			// missing.
			if (mCurrentDevice.latLng != null)
				b.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
			if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
				b.putSerializable("userid", GlobalData.getUser().id);
			// The list passed here is the one built by getDeviceList, with coordinates and markers
			// removed.
			b.putSerializable("arraylist", (Serializable) getDeviceList());
			startActivity(DeviceControlActivity.class, b);
		}
	}

	/**
	 * Returns a new list holding the same Device objects, after setting latLng and marker to null
	 * on each one. The shared devices lose these values too.
	 */
	private Serializable getDeviceList() {
		List<Device> mList = new ArrayList<Device>();
		if (mAllDevices.size() > 0) {
			for (Device device : mAllDevices) {
				device.latLng = null;
				device.marker = null;
				mList.add(device);
			}
		}
		return (Serializable) mList;
	}

	@Override
	public void onSilideBottomPanel(boolean isHidden) {
	}

	@Override
	public void onNetworkRetryEvent() {
		// Sends the request again without the network check that showDeviceInfo makes, and puts
		// the spinner back.
		mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
		mLoadingView.showLoadingView();
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	@OnClick({ R.id.main_home_foot_arrow_down, R.id.main_home_foot_before_car,
			R.id.main_home_foot_before_next, R.id.main_home_refresh, R.id.main_home_foot_orbit,
			R.id.main_home_foot_track, R.id.main_home_foot_close, R.id.main_home_foot_see_addr })
	public void onClick(View v) {
		int res = v.getId();
		switch (res) {
			// Toggles the bottom panel between shown and hidden.
			case R.id.main_home_foot_arrow_down:
				if (mBottomPanel.isPanelShowing()) {
					mBottomPanel.hidePanel();
				} else {
					mBottomPanel.displayPanel();
				}
				break;
			case R.id.main_home_foot_before_car:

				// The battery row is made invisible rather than gone, so the panel keeps its
				// height until the next detail reply.
				if (mBatteryLayout.getVisibility() == View.VISIBLE) {
					mBatteryLayout.setVisibility(View.INVISIBLE);
				}
				// Moves back only when the new index stays in range; for example, at index 0 it
				// stays at 0.
				int before = mShowDevice - 1;
				if (before >= 0) {
					if (before < mAllDevices.size())
						mShowDevice = mShowDevice - 1;
				}
				controlChangeButton();
				break;
			case R.id.main_home_foot_before_next:

				if (mBatteryLayout.getVisibility() == View.VISIBLE) {
					mBatteryLayout.setVisibility(View.INVISIBLE);
				}
				// Moves forward only while the result is below the list size; with 3 devices,
				// index 2 stays at 2.
				int next = mShowDevice + 1;
				if (next >= 0) {
					if (next < mAllDevices.size())
						mShowDevice = mShowDevice + 1;
				}
				controlChangeButton();
				break;
			case R.id.main_home_foot_close:
				// Only the panel title is hidden; isAlpha is cleared to match.
				mBottomPanel.hidePanelTitle();
				isAlpha = false;
				break;
			case R.id.main_home_foot_orbit: {
				Bundle b = new Bundle();
				b.putString("imei", mCurrentDevice.imei);
				b.putString("devicename", mCurrentDevice.deviceName);
				b.putString("icon", mCurrentDevice.icon);
				// tripflag is read from the device passed in at start, not from the detail reply.
				b.putString("tripflag", mDevice.tripFlag);
				startActivity(DevicePointWebActivity.class, b);
				break;
			}
			case R.id.main_home_foot_track:
				Bundle b = new Bundle();
				b.putString("imei", mCurrentDevice.imei);
				b.putString("devicename", mCurrentDevice.deviceName);
				b.putString("speedType", mCurrentDevice.speedType);
				b.putString("ActivationFlag", mDeviceDetail.activationFlag);
				b.putString("ExpireFlag", mDeviceDetail.expireFlag);
				// Uses the same stripped device list as the controller screen.
				b.putSerializable("arraylist", (Serializable) getDeviceList());
				if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
					b.putSerializable("userid", GlobalData.getUser().id);
				startActivity(DeviceTrackWebActivity.class, b);
				break;
			case R.id.main_home_foot_see_addr:
				// The lookup link is hidden at once, so the same lookup cannot be started twice.
				mSearchAddr.setVisibility(View.INVISIBLE);
				// No lookup is made when the latitude is missing or empty or the longitude is
				// empty; a no-address message is shown instead.
				if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty()
                        || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                // The coordinate object is built once, from the device's text latitude and
                // longitude, and passed through gpsConversion in place; later taps reuse it.
                if(mCurrentDevice.latLng == null) {
                    mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(),
                            mCurrentDevice.longitudeAsDouble());
                    mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                }

                mAddress.setVisibility(View.VISIBLE);
                // These key strings are looked up as translations before they are shown.
                mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                // 2: address lookup timeout
                mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
				// The Map result reaches onGetAddress. If no usable address arrives within the 10
				// seconds above, message 2 replaces the text with the null-address string.
				Map map = new Map();
				map.getAddress(this, mCurrentDevice.latLng, this);
				break;
			default:
				break;
		}

	}

	@Override
	public void onResume() {
		// Clears the pause flag so onEventMainThread draws replies again.
		isPause = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		isPause = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Set before unregistering, so a bus event still being delivered is ignored.
		isPause = true;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Created on the main thread while the activity is built, so its messages run on the main
	 * looper, where the views may be touched.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					showDeviceInfo();
					break;

				case 1:
					// Only when there is exactly one device, isFirst is set and that device has a
					// latitude is the index reset to 0.
					if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
						if (mAllDevices.get(0) == null || mAllDevices.get(0).lat == null
								|| mAllDevices.get(0).lat.isEmpty())
							return;
						mShowDevice = 0;
					}
					break;

				case 2:
					// Timeout for the address lookup; it runs only if onGetAddress has not already
					// removed it.
					mAddress.setText(getString(R.string.main_device_null_addr));
					break;

			}
		}
	};


	@Override
	public void onGetAddress(String address) {
		// An empty address is ignored, so the pending timeout later shows the null-address text.
		if (!address.isEmpty()) {
			// Cancels the pending timeout so that it cannot overwrite the address that has
			// arrived.
			mHandler.removeMessages(2);
			mSearchAddr.setVisibility(View.GONE);
			mAddress.setText(address);
		}

	}
}
