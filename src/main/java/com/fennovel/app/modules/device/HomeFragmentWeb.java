/*
 * Shows a web page of the user's devices in a WebView and, below it, a sliding panel with live
 * details and a function grid for the device the page reports as tapped. onActivityCreated sets up
 * the account button and calls initWebView, which loads the API host page and exposes clickDevice
 * to its script. clickDevice stores a new mCurrentDevice and posts message 0, so showDeviceInfo
 * runs on the handler's thread. showDeviceInfo sends a "GetCarDetail" request, and the reply
 * arrives over EventBus in onEventMainThread, which calls setBottomText to fill the panel. Grid
 * and footer clicks then start other screens with bundles built from the shared mCurrentDevice and
 * mDeviceDetail.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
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
 * The fragment is its own listener for grid items, the panel, the loading view's retry, footer
 * clicks and address lookups, so each callback reads and writes the same instance fields.
 */
public class HomeFragmentWeb extends BaseFragment implements AdapterView.OnItemClickListener, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, View.OnClickListener, OnGetAddressCallback {

    /**
     * Looked up by hand in onViewCreated, which runs before onActivityCreated, so it is set before
     * the first initWebView call.
     */
    private WebView mWebView;

    /**
     * Its icon and visibility are picked from the stored user type and parent flag in
     * onActivityCreated.
     */
    @ViewInject(R.id.account_swich)
    private ImageButton mAccountSwich;

    public View mMapView;

    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;

    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mNextDevice;
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mBeforeDevice;

    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;
    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;

    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceName;

    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;

    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;

    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;

    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;

    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;

    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;

    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;

    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;

    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;

    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;

    @ViewInject(R.id.main_home_foot_track)
    TextView tvFootTrack;

    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;

    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    /**
     * Rows of the function grid, each a map with "icon" and "text" keys; onItemClick picks the
     * action by the "text" value, so positions follow this filtered list, not the full menu
     * arrays.
     */
    private List<HashMap<String, Object>> mDatas;

    /**
     * Starts empty; the previous/next buttons bound mShowDevice by its size, and getDeviceList
     * hands its entries to other screens.
     */
    private List<Device> mAllDevices = new ArrayList<Device>();

    /**
     * Set only by clickDevice and cleared on an account switch; most click handlers dereference
     * it, so they need a device to have been tapped first.
     */
    private Device mCurrentDevice;

    private View mEmptView;
    /**
     * Replaced by each successful detail reply in setBottomText; the grid and footer handlers read
     * its flags when building bundles.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();

    private MyCircleOverlay mCircleOverlay;
    private boolean isAlpha = false;

    private SharedPre mSharedPre;

    // 可添加设备的用户类型
    public static final String USER_CAN_ADD_DEVICE = "3";
    //转换用户
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String TAG_EMPT = "EMPT";

    /**
     * Request code for the switch-user screen; onActivityResult reloads only when that screen also
     * returns RESULTCODE.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;

    private final String EXPERIENCEACCOUNT = "12";

    /**
     * Written by onHiddenChanged; onEventMainThread checks the framework's isHidden() together
     * with isPause.
     */
    private boolean isHidden = true;
    /**
     * While true, onEventMainThread ignores detail replies, so a reply that lands during a pause
     * does not update the panel.
     */
    private boolean isPause = false;


    /**
     * Reset to true after an account switch or an "isAlpha" event; handler message 1 acts only
     * while it is true.
     */
    private boolean isFirst = true;

    /**
     * Index into mAllDevices moved by the previous and next buttons and kept within 0 to size
     * minus one.
     */
    private int mShowDevice = 0;

    MainActivity mMainActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            isFirst = true;
            mCurrentDevice = null;

            String nickname = data.getStringExtra("nickname");

            if (nickname!=null) {
                getNavigation().setNavTitle(nickname);
            }

            mBottomPanel.hidePanelTitle();
            initWebView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragment_web_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView must be found here because initWebView, called from onActivityCreated,
        // configures it right away.
        mWebView=(WebView) view.findViewById(R.id.homefragment_webview);
        tvTrace.setText(getString(R.string.common_trace));
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));

        tvFootTrack.setText(getString(R.string.common_track));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration lets onEventMainThread receive "GetCarDetail" replies; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mLoadingView.setNetworkRetryListener(this);

        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        mSharedPre = SharedPre.getInstance(getActivity());


        // User type "3" gets the add-device icon; otherwise parent flag "1" gets the
        // switch-account icon; anyone else gets an invisible button that keeps its layout space.
        // The click listener repeats the same checks in the same order, so type "3" wins when both
        // apply.
        if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)){
            mAccountSwich.setBackgroundResource(R.drawable.main_adddevice);
        }else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
            mAccountSwich.setBackgroundResource(R.drawable.account_swich);
        } else {
            mAccountSwich.setVisibility(View.INVISIBLE);
        }
        mAccountSwich.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
                    // Accounts that Functions.isTasteAccount flags only get a toast and cannot add
                    // devices or switch accounts.
                    if (Functions.isTasteAccount(getActivity())){
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(DeviceAddActivity.class);
                    }

                } else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT) ) {
                    if (Functions.isTasteAccount(getActivity())){
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        // Started for a result so onActivityResult can reload the page after a
                        // switch.
                        startActivity(SwitchUserActivity.class, REQUESTCODE);
                    }

                }

            }
        });

        initWebView();

    }

    /**
     * Called on first creation and again after an account switch; each call reapplies the
     * settings, re-adds the script bridge and reloads the page.
     */
    private void initWebView() {


        WebSettings webSettings =  mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Makes this fragment's @JavascriptInterface methods, here only clickDevice, callable from
        // page script under the given name; the loadUrl that follows makes the bridge visible to
        // the newly loaded page.
        mWebView.addJavascriptInterface(this,"JimiApp");

        String userId = mSharedPre.getUserID();


        // A slash is added only when API_HOST lacks a trailing one, so the path never gets a
        // double slash; each query value is URL-encoded so characters such as & or = in the ids or
        // token cannot split the query. GlobalData.getUser() must be non-null here.
        String url = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "":"/") + "api/index?ver=2&userId="+ URLEncoder.encode(userId)+"&subUserId="+URLEncoder.encode(GlobalData.getUser().id)+"&token="+URLEncoder.encode(GlobalData.getUser().loginToken);
        mWebView.loadUrl(url);
        // the URL carries the login token, so only the host is logged
        Log.e("devlog","url====: "+Constant.API_HOST);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        // Returning true stops the WebView's own default loading, so links to the API host are
        // loaded explicitly with loadUrl, and every other link is passed to openExternally
        // instead.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isApiHostUrl(url)) {
                    //在WebView中打开
                    view.loadUrl(url);
                } else {
                    openExternally(view.getContext(), url);
                }
                return true;
            }
        });




    }

    /**
     * True only for http or https URLs whose host equals API_HOST's host, ignoring case; port and
     * path are not compared. A null URL, a relative link or any other scheme has no matching host
     * and returns false.
     */
    private boolean isApiHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        String apiHost = Uri.parse(Constant.API_HOST).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && apiHost != null && host.equalsIgnoreCase(apiHost);
    }

    /**
     * Ignores null input, URLs with no scheme and file: URLs; anything else goes to an ACTION_VIEW
     * intent, and when no app can handle the scheme the error is logged instead of thrown.
     */
    private void openExternally(Context context, String url) {
        if (url == null || context == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e("devlog", "no activity for url scheme: " + uri.getScheme());
        }
    }


    /**
     * Page script calls this on the WebView's JavaScript bridge thread, not the main thread, so it
     * only builds a fresh Device and posts message 0; the views are touched later in
     * showDeviceInfo. Fields other than these five keep their defaults, so status, tripFlag,
     * speedType and latLng start unset for each tapped device.
     */
    @JavascriptInterface()
    public void clickDevice(String imei, String deviceName, String icon,String deviceLat,String deviceLng){
        mCurrentDevice = new Device();
        mCurrentDevice.imei = imei;
        mCurrentDevice.deviceName = deviceName;
        mCurrentDevice.icon = icon;
        mCurrentDevice.lat = deviceLat;
        mCurrentDevice.lng = deviceLng;
        mHandler.sendEmptyMessage(0);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the field in step with the fragment's visibility; the navigation bar is rebuilt
        // only when the fragment becomes visible again.
        isHidden = hidden;

        //从其他界面切换回来才会被调用
        if (!isHidden) {
            initNavigationBar();
        }
    }

    @Override
    public void onResume() {
        isPause = false;
        super.onResume();
    }


    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    /**
     * Hides both previous and next buttons whatever the index is; it runs after each device change
     * and each step.
     */
    private void controlChangeButton() {
        mBeforeDevice.setVisibility(View.GONE);
        mNextDevice.setVisibility(View.GONE);
    }

    /**
     * Message codes: 0 shows the tapped device (from clickDevice), 1 resets the index for a single
     * located device on first load, 2 is the ten-second address lookup timeout posted from the
     * see-address click and cancelled by onGetAddress.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    mAddress.setText(getString(R.string.main_device_null_addr));
                    break;
                case 0:
                    showDeviceInfo();
                    break;
                case 1:
                    // Only with exactly one device, on first load, that is non-null and has a
                    // non-empty latitude is the index reset to 0; otherwise nothing changes.
                    if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
                        if (mAllDevices.get(0) == null)
                            return;
                        if (mAllDevices.get(0).lat == null || mAllDevices.get(0).lat.isEmpty())
                            return;

                        mShowDevice = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Puts the panel into a loading state, with the grid disabled until setBottomText enables it
     * again, shows the name, clears the previous device's values and then either shows the network
     * error view or requests details. An empty or null device name falls back to the IMEI.
     */
    private void showDeviceInfo() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mFunctions.setEnabled(false);

        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }

        // Publishes the tapped device globally before the detail request goes out.
        GlobalData.setDevice(mCurrentDevice);

        String deviceName = mCurrentDevice.deviceName;
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = mCurrentDevice.imei;
        }

        controlChangeButton();

        //设备标题名
        mDeviceName.setText(deviceName);
        //状态
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);

        // 搜索地址
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);

        mBottomPanel.showPanelTitle();
        mStaticTime.setText("");
        mAccstatus.setText("");
        mDeviceSpeed.setText("");
        mStaticTime.setText("");
        mGPSNumber.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");

        // 无网络
        int netState = Functions.getNetworkState(getMainActivity());
        // A state of 0 means no network; the error view's retry button leads to
        // onNetworkRetryEvent, which sends the same request.
        if (netState == 0) {
            mLoadingView.showNetworkError();
        } else {
            // The reply is delivered through EventBus to onEventMainThread.
            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        }
    }


    /**
     * EventBus calls this on the main thread. The "isAlpha" reset is applied before the hidden or
     * paused check, so it takes effect even when the fragment is not shown. A success with code 0
     * and a record fills the panel; any other success result or a failure shows an empty or error
     * state. Events with other flags are ignored; flag must be non-null.
     */
    public void onEventMainThread(EventBusModel data) {
        if (data.flag.equalsIgnoreCase("isAlpha")) {
            isAlpha = false;
            isFirst = true;
            mBottomPanel.hidePanelTitle();
        }
        if (isHidden() || isPause) {
            return;
        }

        if (data.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel m = data.getData();
            if (data.getCode() == 0) {
                if (!m.isNullRecord) {
                    DeviceDetail mDetail = (DeviceDetail) m.getData();
                    // The status is copied into mCurrentDevice because the vehicle-control bundle
                    // reads it from there.
                    mCurrentDevice.status = mDetail.status;
                    setBottomText(mDetail);
                } else {
                    mLoadingView.showNoResultData(getString(R.string.common_not_result));
                }
            } else {
                mLoadingView.showNoResultData(getString(R.string.common_not_result));
            }
        } else if (data.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Stores the reply for later clicks, rebuilds the grid, then fills each row. Grid index 5 is
     * hidden when consoleFlag is "0" and index 2 when the user is not a normal user; -1 hides
     * nothing. For example, consoleFlag "0" and a normal user give race 5 and alarm -1, so every
     * entry except index 5 appears.
     */
    private void setBottomText(DeviceDetail mDeviceDetail) {
        this.mDeviceDetail = mDeviceDetail;

        int raceIndex = mDeviceDetail.consoleFlag.equalsIgnoreCase("0") ? 5 : -1;
        int alarmIndex = GlobalData.isNormalUser ? -1 : 2;

        mDatas = initDatas(raceIndex, alarmIndex);

        HomeGridAdapter adapter = new HomeGridAdapter(mDatas, getMainActivity(), mFunctions);
        mFunctions.setAdapter(adapter);
        mFunctions.setOnItemClickListener(this);

        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }

        String deviceName = mDeviceDetail.deviceName;

        // Only a null name falls back to the IMEI here; showDeviceInfo also falls back on an empty
        // name.
        if (deviceName == null) deviceName = mDeviceDetail.imei;

        mDeviceName.setText(deviceName);

        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType);

        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);

        // posType must be non-null; any value other than the four known types hides both the
        // location type and the satellite count.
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

        // ACC is shown only when accFlag is "0"; an acc value other than "0" or "1" leaves the
        // text blank, since showDeviceInfo already cleared it.
        if (mDeviceDetail.accFlag != null && mDeviceDetail.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (mDeviceDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (mDeviceDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
        }

        setTextOrEmpty(mDeviceSpeed, mDeviceDetail.getSpeed());

        if (mDeviceDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));
        }

        // gpsNum must be a decimal integer string; a negative count shows "0", so "-1" becomes "0"
        // while "7" stays "7".
        setTextOrEmpty(mGPSNumber, Integer.valueOf(mDeviceDetail.gpsNum) >= 0 ? mDeviceDetail.gpsNum : "0");
        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);
        Log.e("devlog1","homefragment: "+ mDeviceDetail.electQuantity);

        // electQuantity is a percentage string; "85" gives setPower(0.85f) and the label "85%",
        // and dividing by 100F keeps the fraction from being truncated to zero.
        if (mDeviceDetail.electQuantity != null && !"".equals(mDeviceDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.VISIBLE);
            int quantity = Integer.parseInt(mDeviceDetail.electQuantity);
            mBatteryView.setPower(quantity / 100F);
            mBatteryText.setText(quantity + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
        }
        // Only this success path hides the loading view and enables the grid; the no-result paths
        // leave the grid disabled.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    // 初始底部菜单 根据车辆类型 是否是管理员显示不同的菜单
    private List<HashMap<String, Object>> initDatas(int race, int alarm) {
        // Rebuilds mDatas from scratch and also returns it, skipping any index equal to race or
        // alarm; C.MenuName must have at least as many entries as C.MenuIcon.
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int j = 0; j < C.MenuIcon.length; j++) {
            if (j == race || j == alarm) {
                continue;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", C.MenuIcon[j]);
            map.put("text", C.MenuName[j]);
            mDatas.add(map);
        }
        return mDatas;
    }

    /**
     * Checks run in order: an unactivated device shows the unactivated badge; an activated device
     * with expireFlag "0" only hides the panel title and leaves the text empty; otherwise the
     * status "0", "1" or "2" picks the badge, text and idle-time visibility. The badge is made
     * visible at the end in every case, even with empty text. status must be non-null for the
     * switch.
     */
    private void refreshDeviceStatus(String activationFlag, String expriemFlag, String status, String speedType) {

        String str = "";

        if (activationFlag.equals("0")) {
            mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
            str = getString(R.string.main_device_status_unactivated);
            mStaticTime.setVisibility(View.GONE);

        } else {
            if (expriemFlag.equals("0")) {
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                        str = getString(R.string.main_device_status_offline);
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        break;
                    case "1":
                        mDviceStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
                        str = getString(R.string.main_device_status_static);
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        break;
                    case "2":
                        mDviceStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                        str = getString(R.string.main_device_status_running);
                        mStaticTime.setVisibility(View.GONE);
                        break;
                }

                // A speedType other than "0" replaces the text for any status except "0" but keeps
                // the badge from the switch; for example status "1" with speedType "1" keeps the
                // static badge but shows the generic online text.
                if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                    str = getString(R.string.common_online);
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }
        setTextOrEmpty(mDviceStatus, str);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * A null string clears the view instead of being passed to setText.
     */
    public void setTextOrEmpty(TextView tv, String str) {
        if (str == null) {
            tv.setText("");
        } else {
            tv.setText(str);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();

        String function = (String) mDatas.get(position).get("text");
        if (function.equals(getString(R.string.common_commond))) {
            if(Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                return;
            }
            // An unactivated device gets the device_expired toast instead of the command screen.
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("0")) {
                showToast(getString(R.string.device_expired));
            } else {
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            }

        } else if (function.equals(getString(R.string.common_alarm))) {
            //报警记录
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);

        } else if (function.equals(getString(R.string.common_fence))) {
            // 设置电子围栏
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // In this class latLng is set only by the see-address click, so the coordinates are
            // passed only after an address lookup for this device.
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            startActivity(FenceApplyActivity.class, bundle);

        } else if (function.equals(mLanguageUtil.getString("common_search"))) {
            // 设备搜索
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);

        } else if (function.equals(getString(R.string.common_info))) {
            // 设备信息
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);

        } else if (function.equals(getString(R.string.common_redio))) {
            // 录音列表

            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, bundle);

        } else if (function.equals(getString(R.string.common_controller))) {
            // 车辆控制
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", mDeviceDetail.isOBDflag);
            if (mCurrentDevice.latLng != null)
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                bundle.putSerializable("userid", GlobalData.getUser().id);
            // The list passed along is mAllDevices with map fields stripped; see getDeviceList.
            bundle.putSerializable("arraylist", getDeviceList());

            startActivity(DeviceControlActivity.class, bundle);
        }
    }

    /**
     * Clears latLng and marker on the same Device objects held in mAllDevices, then returns them
     * in a new ArrayList, which is Serializable; an empty source gives an empty list.
     */
    private Serializable getDeviceList() {
        List<Device> list = new ArrayList<Device>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                list.add(device);
            }
        }
        return (Serializable) list;
    }

    /**
     * Resends the detail request for the current device and puts the loading view back.
     */
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        mLoadingView.showLoadingView();
        mLoadingView.setVisibility(View.VISIBLE);


    }

    /**
     * Footer click handler. Previous and next hide the battery row and move mShowDevice by one
     * only while the result stays in range: with three devices, next from 0 gives 1, next at 2
     * stays 2, and previous at 0 stays 0.
     */
    @OnClick({R.id.main_home_foot_orbit, R.id.main_home_foot_close, R.id.main_home_foot_arrow_down, R.id.main_home_foot_before_car, R.id.main_home_foot_before_next, R.id.main_home_foot_see_addr, R.id.main_home_foot_track})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }


                if ((mShowDevice - 1) >= 0) {
                    if ((mShowDevice - 1) < mAllDevices.size()) {
                        mShowDevice -= 1;
                    }

                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }

                if ((mShowDevice + 1) >= 0) {
                    if ((mShowDevice + 1) < mAllDevices.size()) {
                        mShowDevice += 1;
                    }

                }
                controlChangeButton();
                break;

            case R.id.main_home_foot_close:
                // Closing hides the panel title without clearing the current device.
                mBottomPanel.hidePanelTitle();
                isAlpha = false;
                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();

                } else {
                    mBottomPanel.displayPanel();
                }

                break;
            // Both trace screens read mCurrentDevice fields, and tripFlag and speedType are the
            // defaults left by clickDevice, since setBottomText stores the detail but does not
            // copy those fields.
            case R.id.main_home_foot_orbit: { //轨迹
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.deviceName);
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mCurrentDevice.tripFlag);
                startActivity(DevicePointWebActivity.class, bundle);
            }

            break;
            case R.id.main_home_foot_track: { //轨迹
                Bundle bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.deviceName);
                bundle.putString("speedType", mCurrentDevice.speedType);
                bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
                bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
                bundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                startActivity(DeviceTrackWebActivity.class, bundle);
            }

                break;

            // Without coordinates a no-address text is shown at once. Otherwise a MyLatLng is
            // built once from the coordinates and converted in place, a getting-address text is
            // shown, and Map resolves the address through onGetAddress.
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else {
                    if (mCurrentDevice.latLng == null) {
                        mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                        mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                    }

                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // If no non-empty address arrives within 10000 ms, message 2 replaces the text
                    // with the null-address string.
                    mHandler.sendEmptyMessageDelayed(2, 10000);

                    Map mMap = new Map();
                    mMap.getAddress(getActivity(), mCurrentDevice.latLng, this);
                }

                break;
        }
    }


    @Override
    public void onDestroy() {
        // Marks the fragment paused and unregisters from EventBus to pair with the register call
        // in onActivityCreated.
        isPause = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onSilideBottomPanel(boolean hidden) {

    }

    @Override
    public void onGetAddress(String addr) {
        if (!addr.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.INVISIBLE);
            mAddress.setText(addr);
        }

    }

}
