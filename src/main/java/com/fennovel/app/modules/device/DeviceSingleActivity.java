/*
 * Shows one tracked device on a map with a slide-up bottom panel of its details, lets the user
 * step through the device list passed in the launching intent, and opens per-device screens from a
 * paged menu grid. A once-per-second timer counts mInterval down from 15; at zero it posts message
 * 1 to mHandler, which posts message 0 to send a GetLocation request and then restarts the
 * countdown. onResume starts this loop and onPause stops it. Results come back through EventBus
 * into onEventMainThread: a GetLocation success stores mDeviceLocation, redraws the marker and
 * calls showDeviceInfo, which may send GetCarDetail, and a GetCarDetail success fills the panel
 * through setBottomText. mCurrentDevice is the selection that every request, marker and menu
 * action uses, mShowDevice is its index in mAllDevices, and a panorama view toggled from
 * MapControlView shares the screen with the map and changes the control view's padding.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.device_single_page)
public class DeviceSingleActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback,
        SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner,
        CompoundButton.OnCheckedChangeListener, OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    /**
     * Message codes posted to mPanoramaHandler by the panorama load callbacks. That handler has
     * cases only for PANORAMA_END and PANORAMA_ERRO; PANORAMA_BEGIN reaches its default branch.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.panorama_view)
    View mPanoramaView;
    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;// 设备名称的View
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus; // 设备状态View
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime; // 静止时间多长
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;// 定位类型
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;// 设备的速度
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;// 设备ACC状态
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;// 定位卫星个数
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;// 定位时间
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;// 通信时间
    /**
     * The checked state follows whether the panel is expanded, because onSilideBottomPanel sets
     * it. onCheckedChanged then swaps the up or down arrow animation.
     */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;// 上滑还是下滑的
    /**
     * Disabled by showDeviceInfo while a detail request is loading and enabled again at the end of
     * setBottomText.
     */
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions;// 底部按钮
    /**
     * Previous and next buttons. controlChangeButton enables them and sets gray or normal icons
     * from mShowDevice's position in mAllDevices.
     */
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mFLbefor;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice; // 上一台设备
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mFLnext;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice; // 下一台设备
    /**
     * Covers the panel while GetCarDetail is pending. It shows a network error or a no-result
     * message on failure and calls onNetworkRetryEvent when the user retries.
     */
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView; // loadView布局
    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;
    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;
    /**
     * Holds one GridView page for each pageSize menu entries. initBottomSlideMenu rebuilds it
     * whenever a device detail arrives.
     */
    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;
    private List<View> mPagerList;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;
    /**
     * The last successful GetLocation payload. It stays null until the first reply, and
     * showPanorama, refreshMaker and showDeviceInfo read its lat and lng.
     */
    private DeviceLocation mDeviceLocation;//获取位置信息
    private LayoutInflater inflater;
    /**
     * The device on screen. Requests, markers and menu actions all use it, and the previous and
     * next buttons replace it with an entry of mAllDevices.
     */
    private Device mCurrentDevice;
    /**
     * Starts as the device from the intent. When the user steps to another device it takes the one
     * just left, so showDeviceInfo can tell a switch happened by comparing imei values.
     */
    private Device mDevice;
    private DeviceDetail mDeviceDetail = new DeviceDetail();

    private Map mMap;//地图控制控件
    public View mMapView;
    private MarkerView mMarkerView;
    private MyCircleOverlay mCircleOverlay;//圆扬信息
    /**
     * Cleared and refilled with the single converted device position on every refreshMaker call.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * The list from the intent's "arraylist" extra replaces this initial empty list in onCreate.
     */
    private List<Device> mAllDevices = new ArrayList<Device>();

    /**
     * The current countdown task. initTask creates a fresh one each cycle because a cancelled
     * TimerTask cannot be scheduled again.
     */
    private TimerTask mTask;
    private Timer mTimer = new Timer();
    /**
     * Set in onPause and onDestroy, cleared in onResume. While it is true, onEventMainThread drops
     * every result and the panorama error toast is not shown.
     */
    private boolean isPause = false; // app复活的时候这个东西也得复活
    /**
     * Set when the user closes the panel title. showDeviceInfo then fetches the detail again
     * instead of only showing the title.
     */
    private boolean isHidden = false;
    /**
     * Set by a marker tap so that the next showDeviceInfo call skips the loading overlay once.
     * showDeviceInfo clears it again.
     */
    private boolean isMarkerClick = false;
    /**
     * Set when the timer triggers a refresh and cleared by the panorama open and close callbacks.
     * While it is true, rePaddingMapControlView returns at once.
     */
    private boolean isRefreshing;
    /**
     * Index of mCurrentDevice within mAllDevices. It is found by message 3 and changed by the
     * previous and next buttons and by marker taps.
     */
    private int mShowDevice = 0;
    /**
     * Seconds left before the next automatic GetLocation. The timer decrements it and resets it to
     * 15 when it reaches zero.
     */
    private int mInterval = 15;
    /**
     * Hours of validity sent with GetDeviceinfoDes when sharing. It is reset to 1 when the share
     * window opens and set from the chosen dialog position in onActivityResult.
     */
    private int mValidhour = 1;
    private String des = "";
    private String shareUrl;
    private String isRemoteControlflag = "";
    /**
     * 当前显示的页码
     */
    private int curIndex = 0;
    /**
     * 一页显示多少个条目
     **/
    private int pageSize = 8;
    /**
     * 一共多少页
     **/
    private int pageCount;
    /**
     * Handler created on the activity's thread, so its cases run on the main thread. Code 0 sends
     * GetLocation, 1 sends it now and restarts the countdown, 2 ends a pending address lookup, and
     * 3 finds the starting device's index.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Skips the request when there is no device or no signed-in user id, because
                    // getDeviceListInfo reads both without checking.
                    if (mCurrentDevice == null || GlobalData.getUser() == null || GlobalData.getUser().id == null) {
                        return;
                    }
                    getDeviceListInfo();
                    break;
                case 1:
                    // Requests a location at once and then schedules the next countdown, so each
                    // refresh cycle starts with a fresh request.
                    mHandler.sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    // Arrives 10 s after the address link is tapped, unless onGetAddress has
                    // removed it first by receiving a non-empty address.
                    mAddress.setText(getString(R.string.main_device_null_addr));
                    break;
                case 3:
                    // The loop does not break, so the last device with a matching imei wins. For
                    // example, with imeis [A, B, A] and mDevice A, mShowDevice ends at 2. A device
                    // with no match leaves the index at 0.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        Device device = mAllDevices.get(i);
                        if (mDevice.imei.equalsIgnoreCase(device.imei)) {
                            mShowDevice = i;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Schedules a fresh one-second tick. The counter is only read and changed on the UI thread,
     * inside runOnUiThread.
     */
    private void initTask() {
        mTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Trace from onResume: the counter starts at 15 and the tick at second 15
                        // sees 0, cancels the task, resets to 15 and posts message 1. The
                        // decrement right after leaves 14, so the new task fires after 14 more
                        // ticks, making later cycles about 14 s long.
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 15;
                            mHandler.sendEmptyMessage(1);
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        // First tick runs at once (delay 0) and then once every 1000 ms on the Timer's own thread.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels only the current task and resets the counter. mTimer is kept so that onResume can
     * schedule on it again; only onDestroy cancels mTimer itself.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 15;
            mTask.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        // initDatas uses the same index i for C.MenuIcon[i] and mMenuName[i], so this order must
        // match that icon array. Here 0 is command, 1 navigation, 2 fence, 3 alarm, 4 info, 5
        // recording, 6 controller, 7 share, 8 vehicle condition and 9 remote control.
        mMenuName = new String[]{getString(R.string.common_commond), getString(R.string.common_navagation),
                getString(R.string.common_fence), getString(R.string.common_alarm), getString(R.string.common_info),
                getString(R.string.common_redio), getString(R.string.common_controller),
                getString(R.string.common_share), getString(R.string.common_vehicle_condition), getString(R.string.home_menu_remote_control)};
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mSp = SharedPre.getInstance(this);
        // Remembers whether the panorama was open the last time. The first GetLocation reply opens
        // it again when this is true.
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        // The intent must carry extras holding a "device" Device and an "arraylist" List<Device>.
        // mAllDevices is used without a null check afterwards.
        mDevice = (Device) getIntent().getExtras().getSerializable("device");
        mAllDevices = (List<Device>) getIntent().getExtras().getSerializable("arraylist");
        mCurrentDevice = mDevice;
        if (null != mCurrentDevice) {
            // The title falls back to the imei when the vehicle has no name.
            getNavigation().setNavTitle(mDevice.vehicleName == null ? mDevice.imei : mDevice.vehicleName);
        }
        // Posted rather than run directly, so the index lookup runs on a later turn of the main
        // loop after onCreate has finished.
        mHandler.sendEmptyMessage(3);
        // Asks for location permission only on the first visit; the stored flag is cleared right
        // away so later visits do not ask again.
        if (mSp.getIsFirstEnterDeviceSingleActivity()) {
            new RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {

                    }
                }
            });
            mSp.saveIsFirstEnterDeviceSingleActivity(false);
        }
        mMap = new Map();
        // The map view is created inside R.id.map. The ready and panorama callbacks are registered
        // before initView, and onMapReady later starts the first location request.
        mMapView = mMap.getMap(this, findViewById(R.id.map), bundle);
        mMap.setOnMapReadyCallback(this);
        mMap.initPanorama(this, mPanoramaView, bundle);
        mMap.setOnPanoramaReadyCallback(this);
        initView();
    }

    /**
     * Opening converts the device position with gpsConversion, asks the map whether panorama data
     * exists there, and then either shows it and re-pads the controls or hides the view with a
     * toast. Closing only hides the view and unchecks the control.
     */
    private void showPanorama(boolean isShowPanorama) {
        // When isOreo() is true nothing happens. initView also makes the panorama control visible
        // only when isOreo() is false.
        if (MapControlView.isOreo()) {
            return;
        }
        if (isShowPanorama) {
            MyLatLng point = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
            point = point.gpsConversion(point);
            boolean isCanPanorama = mMap.isHavePanorama(point);
            if (isCanPanorama) {
                mMapControlView.getPanoramaControl().setChecked(true);
                mPanoramaView.setVisibility(View.VISIBLE);
                mMap.showPanoramaView();
                // showPanorama takes longitude first, then latitude.
                mMap.showPanorama(point.longitude, point.latitude);
                mIsShowPanoramaing = true;
                rePaddingMapControlView(true);
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                showToast(getString(R.string.no_fullview));
            }
        } else {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }
    }

    private void initView() {
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // Draws the "search address" label as an underlined, antialiased link in addr_color.
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mSearchAddr.getPaint().setAntiAlias(true);// 抗锯齿
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(getString(R.string.main_device_detail_search_addr));
        mMarkerView = new MarkerView(this);
        tvTrace.setText(getString(R.string.common_trace));
        tvTrack.setText(getString(R.string.common_track));
        if (!MapControlView.isOreo()) {
            mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        }
        // The control's open and close callbacks clear isRefreshing so that
        // rePaddingMapControlView can run, and they save the choice in preferences for the next
        // visit.
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                // No location has arrived yet, so there is no point to look at; the toggle is
                // reverted instead.
                if (mDeviceLocation == null){
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = true;
                // A network state of 0 means no connection. The panorama flag is still set, so the
                // next GetLocation reply loads the panorama at the device position.
                if (Functions.getNetworkState(DeviceSingleActivity.this)== 0) {
                    showToast(getString(R.string.protocol_network_none));
                } else {
                    showPanorama(true);
                    mSp.setSingleShowpanorama(true);
                }
            }

            @Override
            public void closePanorama() {
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);
                mSp.setSingleShowpanorama(false);
            }
        });
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // Each tap on the location control asks for permission again and then centers the
                // map, see checkPermission.
                checkPermission();
            }
        });
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        screenSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Counts granted location taps. Even values center on the user and odd values center on the
     * device, so taps alternate between the two.
     */
    private int i = 0;

    private void checkPermission() {
        new RxPermissions(DeviceSingleActivity.this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // requestEach emits once per permission, so only the coarse grant, which is
                    // present whenever any location access is granted, moves i.
                    if (!Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission.name)) {
                        return;
                    }
                    // Example: the first tap (i = 0) centers on the user position in GlobalData.
                    // The second (i = 1) centers on the device, or on the user when the device has
                    // no position. The third goes back to the user.
                    if (i % 2 == 0) {
                        mMap.location(GlobalData.getLatLng());
                    } else {
                        if (mCurrentDevice.getMyLatLng() != null) {
                            setMarkerCenter(mCurrentDevice.latLng);
                        } else {
                            setMarkerCenter(GlobalData.getLatLng());
                        }
                    }
                    i++;
                } else {
                    // Only a permanent denial (no rationale to show) of fine location opens the
                    // dialog. It offers the app's system settings page, started with request code
                    // 3.
                    if (!permission.shouldShowRequestPermissionRationale) {
                        if (permission.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSingleActivity.this);
                            builder.setMessage(getResources().getString(R.string.get_access_find_location_permission))
                                    .setTitle(getResources().getString(R.string.activity_record_hint))
                                    .setIcon(R.drawable.logo)
                                    .setPositiveButton(LanguageUtil.getInstance().getString("toseting"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final Intent intent = new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                                    startActivityForResult(intent, 3);
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.no_thanks),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Dismisses a newly created dialog from the builder
                                                    // rather than the one shown; the DialogInterface
                                                    // button press closes the shown dialog in any case.
                                                    builder.create().dismiss();
                                                }
                                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Caps the title at 180 dp in pixels, for example 360 px at density 2.0, and keeps it to
        // one line so long vehicle names do not push other views.
        getNavigation().getNavTitleView().setMaxWidth((int) (180 * dm.density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(false);
        mNavigation.setShowBackButton(false);
    }

    /**
     * Runs once the map is ready. It hooks up the control view, centers on the device or the user,
     * turns on the user's own location, sends the first GetLocation, and installs marker tap
     * handling.
     */
    @Override
    public void onMapReady() {
        // The control view is given the map only when the map wrapper reports a real map.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);
        if (mCurrentDevice.getMyLatLng() != null) {
            mMap.location(mCurrentDevice.getMyLatLng());// 以车的位置为中心，显示车
        } else {
            mMap.location(GlobalData.getLatLng());
        }
        mMap.setIsShowPhone(true);
        mMap.locationString = getString(R.string.map_mark_my_location);
        mMap.myLocation();// 定位用户自己
        // First location request. Later requests come from the countdown loop started in onResume.
        mHandler.sendEmptyMessage(0);
        // 点击地图上的一个标记点，切换到对应的车辆
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                // refreshMaker stores the device imei under "marker". A tap on a marker whose tag
                // is null or "1" is passed on without any action here.
                String tag = marker.getExtraInfo().getString("marker");
                // --------用户位置不显示其他，只显示当前点击的设备---------
                if (tag == null || tag.equals("1")) {
                    return false;
                }
                if (mCurrentDevice != null) {
                    // Only the current device's marker reacts. When the panel title is already
                    // showing the tap changes nothing.
                    if (tag != null && tag.equalsIgnoreCase(mCurrentDevice.imei)) {
                        if (mBottomPanel.isPanelTitleShowing()) return false;
                        for (int i = 0; i < mAllDevices.size(); i++) {
                            Device device = mAllDevices.get(i);
                            if (tag != null && device.imei.equals(tag)) {
                                mShowDevice = i;
                                isHidden = false;
                                // Tells showDeviceInfo to skip the loading overlay for this
                                // tap-driven refresh.
                                isMarkerClick = true;
                                controlChangeButton();
                                showDeviceInfo(mCurrentDevice);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 设置前后按钮的显示
     */
    private void controlChangeButton() {
        // Example with three devices: at index 0 only next is enabled, at index 1 both are, and at
        // index 2 only previous is. With a single device both are disabled.
        if (mShowDevice == 0) {
            mFLbefor.setEnabled(false);
            mBeforeDevice.setImageResource(R.drawable.common_last_gray);
        } else {
            mFLbefor.setEnabled(true);
            mBeforeDevice.setImageResource(R.drawable.common_last);
        }
        if (mShowDevice == mAllDevices.size() - 1) {
            mFLnext.setEnabled(false);
            mNextDevice.setImageResource(R.drawable.common_next_gray);
        } else {
            mFLnext.setEnabled(true);
            mNextDevice.setImageResource(R.drawable.common_next);
        }
    }

    /**
     * Recenters on the device, resets the panel to its title state, then either sends GetCarDetail
     * (panel closed by the user or no usable location) or just shows the panel title. The detail
     * for the title case is requested by onEventMainThread right after.
     */
    private void showDeviceInfo(Device currentDevice) {
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            // The loading overlay blocks the function buttons until setBottomText or an error
            // message replaces it.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }
        controlChangeButton();
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        setMarkerCenter(mCurrentDevice.latLng);// 设置中心点
        mDeviceNameTV.setText("" + (TextUtils.isEmpty(currentDevice.vehicleName) ? currentDevice.imei : currentDevice.vehicleName));
        // Status, static time and address are hidden until the detail or an address lookup fills
        // them; the search-address link is shown again.
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        if (isHidden || mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length()
                == 0 || mDeviceLocation.lng.length() == 0) {
            // The device changed, so the previous device's values are cleared before the new
            // detail arrives, and the menu paging is reset.
            if (!mCurrentDevice.imei.equalsIgnoreCase(mDevice.imei)) {
                mStaticTime.setText("");
                mAccstatus.setText("");
                mDeviceSpeed.setText("");
                mStaticTime.setText("");

                mGPSNumber.setText("");
                mLocateTime.setText("");
                mCommunicateTime.setText("");
                curIndex = 0;
                pageCount = 0;
            }
            // Without a network the request is not sent and the overlay shows the network error
            // instead, which offers retry.
            if (Functions.getNetworkState(this) == 0) {
                mLoadingView.showNetworkError();
                return;
            }
            mSProxy.Method("GetCarDetail", currentDevice.imei);
        } else {
            // In full-screen panorama the title stays hidden so that it does not cover the
            // panorama.
            if (!isPanoramaFullScreen) {
                mBottomPanel.showPanelTitle();
            }
        }
    }

    /**
     * Builds the status label. activationFlag "0" gives "unactivated". With expireFlag "0" the
     * panel title is hidden and the label stays empty. Otherwise status "0", "1" and "2" give
     * offline, static and running with their colors. A speedType other than "0" on a device that
     * is not offline replaces this with "online" and hides the static time. Example: status "2"
     * with speedType "1" shows "online".
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType) {
        String result = "";

        if (activationFlag.equals("0")) {
            result = getString(R.string.main_device_status_unactivated);
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            if (expireFlag.equals("0")) {
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (status) {
                    case "0":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        result = getString(R.string.main_device_status_offline);
                        break;
                    case "1":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        result = getString(R.string.main_device_status_static);
                        break;
                    case "2":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        result = getString(R.string.main_device_status_running);
                        break;
                    default:
                        break;
                }

                if (!speedType.equalsIgnoreCase("0") && !status.equalsIgnoreCase("0")) {
                    result = getString(R.string.common_online);
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }
        setTextOrEmpty(mDviceStatus, result);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Before the map's projection exists it only animates to the point at zoom 17. Afterwards it
     * moves the camera center below the point by half the panel content height, so the device
     * shows above the panel. Example: device at screen y = 800 with a 400 px panel puts the center
     * at y = 1000, leaving the device 200 px above the center.
     */
    private void setMarkerCenter(MyLatLng latLng) {
        MyProjection projection = mMap.getProjection();
        if (latLng != null && projection.mProjection == null) {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng), 17);
        }
        if (projection.mProjection != null && latLng != null) {
            Point point = projection.toScreenLocation(latLng);
            //查找图层
            View foot = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
            int height = foot.getHeight();
            // The panel content may not be laid out yet, so it is measured unconstrained to get
            // its natural height.
            if (height == 0) {
                foot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = foot.getMeasuredHeight();
            }
            point.y = point.y + height / 2;
            latLng = projection.fromScreenLocation(point);
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng));
        }
    }

    private String[] mMenuName;

    /**
     * Keeps every menu index except the six arguments and indices 0 and 7, and -1 excludes
     * nothing. Example: with ten entries, the call in setBottomText keeps indices 1, 3 and 4
     * (navigation, alarm, info). The result is stored in mDatas and also returned.
     */
    private List<HashMap<String, Object>> initDatas(int commandF, int alarmF, int groupF, int messageD, int agpsF,
                                                    int sendMessageD) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {

            if (i != commandF && i != alarmF && i != groupF && i != messageD && i != agpsF && i != sendMessageD
                    && i != 0 && i != 7) {
                HashMap<String, Object> mAppList = new HashMap<String, Object>();
                mAppList.put("icon", C.MenuIcon[i]);
                mAppList.put("text", mMenuName[i]);
                mDatas.add(mAppList);
            }
        }
        return mDatas;
    }

    /**
     * Fills the panel from a GetCarDetail result: rebuilds the menu, redraws the accuracy circle,
     * sets the status, location type, ACC, speed, static time, satellites, times and power, and
     * finally hides the loading overlay.
     */
    private void setBottomText(DeviceDetail deviceDetail) {
        mDeviceDetail = deviceDetail;
        LogUtil.d("=======不显示远程监控");
        initDatas(6, 5, 2, 8, 9, -1);

        // The menu is rebuilt on every detail reply, which also moves the pager back to its first
        // page.
        initBottomSlideMenu(mDatas);

        // The previous circle is removed first so that repeated replies do not stack circles.
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        // A circle is drawn only for an LBS fix on a device that is not offline (status "0"),
        // centered on the position refreshMaker stored.
        if (!deviceDetail.status.equals("0")) {

            if (deviceDetail.posType.equalsIgnoreCase("LBS")) {
                mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
            }
        }
        refreshDeviceStatus(deviceDetail.activationFlag, deviceDetail.expireFlag, deviceDetail.status,
                deviceDetail.speedType);
        // 判断是gps定位还是wifi定位还是lbs定位，判断设备的定位方式
        mLocateType.setVisibility(View.VISIBLE);
        // GPS shows the satellite count with a trailing colon; WIFI, LBS and BEACON show only
        // their label; any other type hides both views.
        if (deviceDetail.posType.equalsIgnoreCase("GPS")) {
            mGPSNumber.setVisibility(View.VISIBLE);
            setTextOrEmpty(mLocateType,
                    getString(R.string.main_device_list_locate_gps) + ":");
        } else if (deviceDetail.posType.equalsIgnoreCase("WIFI")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_wifi));
        } else if (deviceDetail.posType.equalsIgnoreCase("LBS")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_lbs));
        } else if (deviceDetail.posType.equalsIgnoreCase("BEACON")) {
            mGPSNumber.setVisibility(View.GONE);
            setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_bluetooth));
        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
        }

        // ACC is shown only when accFlag is "0". An acc value other than "0" or "1" leaves the
        // view visible with whatever text it had before.
        if (null != deviceDetail.accFlag && deviceDetail.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (deviceDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, getString(R.string.main_device_detail_acc_off));
            } else if (deviceDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, getString(R.string.main_device_detail_acc_on));
            }// 有的车没有ACC状态，就不显示
        } else {
            mAccstatus.setVisibility(View.GONE);
        }
        setTextOrEmpty(mDeviceSpeed, deviceDetail.getSpeed());
        // idelTiem is formatted by Functions.getIdelTiem, and an empty value clears the text.
        if (deviceDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(deviceDetail.idelTiem));
        }
        // 定位相关的
        if (deviceDetail.gpsNum == null) {
            setTextOrEmpty(mGPSNumber, "0");
        } else {
            // A missing count shows "0" and a negative count is clamped to "0", so "-1" is shown
            // as "0".
            setTextOrEmpty(mGPSNumber, Integer.valueOf(deviceDetail.gpsNum) < 0 ? "0" : deviceDetail.gpsNum);
        }
        setTextOrEmpty(mLocateTime, deviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, deviceDetail.hbTime);
        // Charging icon and power rows are reset first, so a device without powerStatus does not
        // keep the previous device's values.
        device_detail_battery_chongdian.setVisibility(View.GONE);
        main_home_foot_power_state1.setVisibility(View.GONE);
        main_home_foot_power_state2.setVisibility(View.GONE);
        main_home_foot_power_state1.setText("");
        main_home_foot_power_state2.setText("");
        // With an electricity value the battery view gets a 0 to 1 fraction, for example 75
        // becomes 0.75 and the text "75%". Both branches keep the battery layout hidden. Below 100
        // the charging icon shows only for powerStatus "1"; at 100 or more the icon stays hidden
        // and only the power rows are shown.
        if (mDeviceDetail.electricity != null && !"".equals(mDeviceDetail.electricity)) {
            mBatteryLayout.setVisibility(View.GONE);
            int bt = Integer.parseInt(mDeviceDetail.electricity);
            mBatteryView.setPower(bt / 100f);
            if (bt < 100) {
                if (mDeviceDetail.powerStatus != null && !"".equals(mDeviceDetail.powerStatus)) {
                    if ("1".equals(mDeviceDetail.powerStatus)) {
                        // 接通
                        device_detail_battery_chongdian.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setVisibility(View.VISIBLE);
                        main_home_foot_power_state2.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                        main_home_foot_power_state2.setText(getString(R.string.main_device_power_state_connected));
                    } else if ("0".equals(mDeviceDetail.powerStatus)) {
                        main_home_foot_power_state1.setVisibility(View.VISIBLE);
                        main_home_foot_power_state2.setVisibility(View.VISIBLE);
                        main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                        // The disconnected state uses a literal string here rather than a string
                        // resource.
                        main_home_foot_power_state2.setText("未接通");
                    }
                }
            } else {
                if ("1".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                    main_home_foot_power_state2.setText(getString(R.string.main_device_power_state_connected));
                } else if ("0".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            }
            mBatteryText.setText(bt + "%");
        } else {
            mBatteryLayout.setVisibility(View.GONE);
            if (mDeviceDetail.powerStatus != null && !"".equals(mDeviceDetail.powerStatus)) {
                if ("1".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                    main_home_foot_power_state2.setText(getString(R.string.main_device_power_state_connected));
                } else if ("0".equals(mDeviceDetail.powerStatus)) {
                    main_home_foot_power_state1.setVisibility(View.VISIBLE);
                    main_home_foot_power_state2.setVisibility(View.VISIBLE);
                    main_home_foot_power_state1.setText(getString(R.string.main_device_power_state) + ":");
                    main_home_foot_power_state2.setText("未接通");
                }
            }
        }
        // End of loading: this is where showDeviceInfo's overlay and disabled buttons are
        // released.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * Null becomes an empty string so that a missing field clears the view instead of leaving
     * stale text.
     */
    public void setTextOrEmpty(TextView textView, String str) {
        textView.setText(str == null ? "" : str);
    }

    @Override
    public void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMap.onResume();
        // Sends a GetLocation at once and starts a new countdown on every resume, including the
        // first after onCreate.
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMap.onPause();
        // Stops the countdown. Together with isPause this stops polling and result handling while
        // the screen is in the background.
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * 处理网络请求的结果
     *
     * @param model
     */
    public void onEventMainThread(EventBusModel model) {
        // Results arriving while paused are dropped and not queued, so the screen catches up only
        // through the request sent by the next onResume.
        if (isPause)
            return;
        // GetLocation success with code 0: an empty record clears the map and hides the panel.
        // Otherwise the location is stored, the panorama is updated, the marker is redrawn, and
        // the detail is requested when the title is showing.
        if (model.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            PackageModel data = model.getData();
            if (model.getCode() == 0) {
                if (data.isNullRecord) {
                    showToast(getString(R.string.common_not_result));
                    mMap.clear();// 添加之前，清空之前地图上的图标
                    mBottomPanel.hidePanelTitle();
                    return;
                }
                mDeviceLocation = (DeviceLocation) data.getData();
                // The panorama control is enabled only when it is not visible; otherwise its
                // enabled state is left alone.
                if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE){
                    mMapControlView.getPanoramaControl().setEnabled(true);
                }
                // Only the first reply after entry opens the panorama from the saved preference.
                // Later replies only move an already open panorama to the new position.
                if (isFirstShowPanorama) {
                    showPanorama(true);
                    isFirstShowPanorama = false;
                } else {
                    if (mIsShowPanoramaing) {
                        MyLatLng myLatLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
                        myLatLng = myLatLng.gpsConversion(myLatLng);
                        mMap.showPanorama(myLatLng.longitude, myLatLng.latitude);
                    }
                }
                // Order matters: refreshMaker writes the converted position into
                // mCurrentDevice.latLng before showDeviceInfo centers on it.
                refreshMaker();
                showDeviceInfo(mCurrentDevice);
                // showDeviceInfo may have shown the title without fetching the detail, so the
                // detail is fetched here.
                if (mBottomPanel.isPanelTitleShowing()) {
                    mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                }
            } else {
                // A non-zero code is turned into a message by RetCode, and the map and panel are
                // cleared as for an empty record.
                showToast(RetCode.getCodeMsg(this, model.getCode()));
                mMap.clear();// 添加之前，清空之前地图上的图标
                mBottomPanel.hidePanelTitle();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
        // GetCarDetail success with data fills the panel through setBottomText. An empty record or
        // an error code leaves the overlay showing a no-result message.
        if (model.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel data = model.getData();
            if (model.getCode() == 0) {
                if (!data.isNullRecord) {
                    setBottomText((DeviceDetail) data.getData());
                } else {
                    mLoadingView.showNoResultData(getString(R.string.common_not_result));
                    return;
                }
            } else {
                mLoadingView.showNoResultData(getString(R.string.common_not_result));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            mLoadingView.showNetworkError(getString(R.string.protocol_data_load_fail));
        }
        // Share link: the ciphertext returned by the server is appended to SHARE_API_HOST, with a
        // slash added only when the host does not already end with one. An empty reply returns
        // without opening the share options.
        if (model.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel data = model.getData();
            if (model.getCode() == 0) {
                des = (String) data.getData();
                if (des != null && !des.isEmpty()) {
                    shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/") + "track/share?ciphertext=" + des;
                } else {
                    return;
                }
                // The share helper receives the link, and onSystemShare later appends shareUrl to
                // the message text.
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(this, data.code));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }
    }

    @Override
    public void onDestroy() {
        // isPause is set first so that EventBus results delivered during teardown are ignored.
        // mTimer.cancel is final: no task can be scheduled on it afterwards.
        isPause = true;
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMap.onDestroy();
        mTimer.cancel();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getDeviceListInfo() {
        LogUtil.e("DeviceSingleActivity", "getLocation");
        // Without a network only a toast is shown, and the next countdown tries again.
        if (Functions.getNetworkState(this) == 0) {
            showToast(getString(R.string.protocol_network_none));
            return;
        }
        // GetLocation is sent with the user id, the current imei and two empty strings.
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");
    }

    /**
     * 刷新设备位置显示
     */
    private void refreshMaker() {
        // The map is cleared and the marker is rebuilt on every location reply, so only the
        // current device's marker exists.
        mMap.clear();// 添加之前，清空之前地图上的图标
        mPoints.clear();
        String position_type = "";
        // With no usable coordinates the panel is hidden and the map stays empty.
        if (null == mDeviceLocation || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0
                || mDeviceLocation.lng.length() == 0) {
            showToast(getString(R.string.main_device_no_addr));
            mBottomPanel.hidePanelTitle();
            return;
        }
        MyLatLng location = new MyLatLng(mDeviceLocation.latitudeAsDouble(),
                mDeviceLocation.longitudeAsDouble());
        // The converted position is written back into mCurrentDevice, so centering, the LBS circle
        // and the fence and controller screens all use the same converted point.
        location = location.gpsConversion(location);
        mCurrentDevice.latLng = location;
        mCurrentDevice.icon = mDeviceLocation.icon;
        mCurrentDevice.status = mDeviceLocation.status;
        mPoints.add(location);
        String title;
        if (mCurrentDevice.vehicleName != null) {
            title = mCurrentDevice.vehicleName;
        } else {
            title = mCurrentDevice.imei;
        }
        MarkerView markerView = new MarkerView(this);
        // Status "0" is offline and "1" is static; any other value is drawn as online, with the
        // background and text color picked to match.
        if (mCurrentDevice.status.equalsIgnoreCase("0")) {
            position_type = "offline";
            markerView.setIcon(MarkerView.mOffineDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
        } else if (mCurrentDevice.status.equalsIgnoreCase("1")) {
            position_type = "static";
            markerView.setIcon(MarkerView.mStaticDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
        } else {
            position_type = "online";
            markerView.setIcon(MarkerView.mOnlineDevice);
            markerView.setMarkerContent(title, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
        }
        // Replaces the built-in icon set just above with the remote icon URL from getPngName; the
        // status background and title from the branch stay.
        markerView.setIcon(getPngName(mCurrentDevice, position_type));
        markerView.setDegree(mDeviceLocation.getDirection());
        MyBitmapDescriptor des = new MyBitmapDescriptor(markerView);
        MyMarkerOptions options = new MyMarkerOptions().position(location).icon(des);
        MyMarker myMarker = mMap.addMarker(options);// 添加mark
        // The "marker" extra holds the imei, which onMapReady's tap handler compares with the
        // current device.
        if (null != myMarker) {
            Bundle b = new Bundle();
            b.putString("marker", mCurrentDevice.imei);
            myMarker.setExtraInfo(b);
            mCurrentDevice.marker = myMarker;
        }
    }

    /**
     * Builds ICON_HOST + "new_" + icon + "_" + type + a size suffix. Example: icon "car", static,
     * screen width 1080 gives ICON_HOST + "new_car_static_3.png". An empty icon uses "mtc", and a
     * width of 720 or less uses "_2.png".
     */
    private String getPngName(Device mTempCar, String position_type) {
        StringBuffer sb = new StringBuffer(Constant.ICON_HOST).append("new_").append(mTempCar.icon.isEmpty() ? "mtc" : mTempCar.icon).append("_").append(position_type);
        if (GlobalData.mScreenWidth > 720) {
            sb.append("_3.png");
        } else {
            sb.append("_2.png");
        }
        return sb.toString();
    }

    /**
     * xUtils routes clicks on these views to this method. The panel arrow is also listened to as a
     * checkbox in onCheckedChanged.
     */
    @OnClick({R.id.main_home_foot_see_addr, R.id.main_home_foot_arrow_down, R.id.main_home_foot_close,
            R.id.view_main_home_foot_track, R.id.main_home_foot_before_car, R.id.main_home_foot_before_next, R.id.view_main_home_foot_orbit})
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            // Closing the title sets isHidden, so the next showDeviceInfo fetches the detail again
            // instead of showing the title.
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                // Missing coordinates show "no address". A known locDesc is shown directly.
                // Otherwise a reverse geocode starts, with message 2 as a 10 s fallback that
                // onGetAddress cancels.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(getString(R.string.main_device_no_addr));
                } else {
                    mAddress.setVisibility(View.VISIBLE);
                    if (mCurrentDevice.locDesc.isEmpty()) {
                        mAddress.setText(getString(R.string.main_device_addr_get_ing));
                        mHandler.sendEmptyMessageDelayed(2, 10000);
                        if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
                            Map.getAddress(this, mCurrentDevice.latLng, this);
                        }
                    } else {
                        mAddress.setText(mCurrentDevice.locDesc);
                    }
                }
                break;
            case R.id.main_home_foot_before_car:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // Moves one entry back only when index - 1 stays within the list. Example: at
                // index 0 nothing changes and only the buttons are refreshed.
                if ((mShowDevice - 1 >= 0) && (mShowDevice - 1 < mAllDevices.size())) {
                    mShowDevice--;
                    // The device being left becomes mDevice, so showDeviceInfo sees differing
                    // imeis and clears the old values. The new position arrives with the
                    // GetLocation that message 0 sends.
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    getNavigation().setNavTitle(mCurrentDevice.vehicleName);
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // Same bounds rule going forward. Example: with three devices at index 2 nothing
                // changes.
                if ((mShowDevice + 1 >= 0) && (mShowDevice + 1 < mAllDevices.size())) {
                    mShowDevice++;
                    mDevice = mCurrentDevice;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    getNavigation().setNavTitle(mCurrentDevice.vehicleName);
                    mHandler.sendEmptyMessage(0);
                }
                controlChangeButton();
                break;
            case R.id.view_main_home_foot_orbit:
                bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.getVehicleName());
                bundle.putString("icon", mCurrentDevice.icon);
                // Trip flag, OBD flag and status come from mCurrentDevice, the device shown now.
                bundle.putString("tripflag", mCurrentDevice.tripFlag);
                bundle.putString("isobd", mCurrentDevice.isOBDflag);
                // The status is handed over through shared preferences under "Status" rather than
                // in the bundle.
                mSp.putString("Status", mCurrentDevice.status);
                startActivity(DevicePointActivity.class, bundle);
                break;
            case R.id.view_main_home_foot_track:
                bundle = new Bundle();
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("devicename", mCurrentDevice.vehicleName);
                bundle.putString("speedType", mCurrentDevice.speedType);
                bundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                bundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // The device list is passed after getDeviceList has stripped map objects from it.
                bundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    bundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Clears latLng and marker on the same Device objects held in mAllDevices, so the returned
     * list carries no map objects. As a result the current device has no latLng until the next
     * refreshMaker.
     */
    private Serializable getDeviceList() {
        List<Device> deviceList = new ArrayList<>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                deviceList.add(device);
            }
        }
        return (Serializable) deviceList;
    }

    @Override
    public void onGetAddress(String addr) {
        // An empty address does nothing, so message 2 still shows the no-address text after its 10
        // s delay.
        if (!addr.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility((View.GONE));
            mAddress.setText(addr);
        }
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShowing) {
        // Keeps the arrow checkbox in step with the panel, which in turn swaps the arrow animation
        // in onCheckedChanged.
        mFootArrowDownUp.setChecked(isPanelShowing);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry from the loading view only requests the detail again; the location is left to the
        // countdown.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onLocationResult(MyLatLng latlng, String addr) {
        // The user's latest position and address are kept in GlobalData, which the centering code
        // and checkPermission read.
        GlobalData.setLatLng(latlng);
        GlobalData.getLatLng().address = addr;
    }

    /**
     * Raises the map controls above the title panel. Example: control height 1200, children 600,
     * panel 700: since 1200 - 700 < 600 the bottom padding is 1200 - 600 = 600. With a 300 px
     * panel it is 300 + 20 = 320. While the panorama is visible the padding is left as it is.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int mPanelHeight) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
        animationDrawable.start();
        int mHeight = mMapControlView.getMeasuredHeight();
        int mMapControlViewHeight = mMapControlView.getChildViewTotalHeight();
        int mPadding = mHeight - mMapControlViewHeight;
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mHeight - mPanelHeight < mMapControlViewHeight) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, mPadding);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, mPanelHeight + 20);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // With the panorama open the top third stays reserved for it (height / 3 + 6); otherwise
        // the top padding goes back to 6.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mMapControlView.getMeasuredHeight() / 3 + 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        }
    }

    // 监控复选框的勾选与取消
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (isChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageNotice.getDrawable();
                    animationDrawable.start();
                }
                break;
            // Full screen stretches the panorama and hides the panel and controls. Leaving full
            // screen sets the panorama height to the control's top padding minus 6, which undoes
            // the height / 3 + 6 padding set by rePaddingMapControlView.
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen = isChecked;
                if (isPanoramaFullScreen) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - 6);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Read by showDeviceInfo so that loading a device does not bring the panel title back over a
     * full-screen panorama.
     */
    private boolean isPanoramaFullScreen = false;
    private boolean isErroPanoramaOpen = false;

    /**
     * Panorama callbacks post here, so their view changes run on the thread that created this
     * handler. An error reverts the toggle, hides the view and shows a toast only while the screen
     * is in the foreground.
     */
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (!isPause) {
                        showToast(getString(R.string.no_fullview));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onMessage(String title, int type) {

    }

    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String jsonData) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    @Override
    public void onDescriptionLoadEnd(String descriptionJson) {

    }

    @Override
    public void onCustomMarkerClick(String key) {

    }

    private ShareHelper mShareHelper;

    /**
     * Pads the controls around the panorama and panel. Example: height 1200, panel 500, children
     * 600: the remaining 800 minus 500 minus 600 is negative, so the top becomes 406 and the
     * bottom 800 - 600 = 200. Otherwise the bottom is the panel height. Without the panorama the
     * top padding is 6.
     */
    private void rePaddingMapControlView(boolean isShowPanorama) {
        // Skipped while a timer refresh is in progress; the panorama callbacks clear the flag
        // before they call in here.
        if (isRefreshing) return;
        int childViewTotalHeight = mMapControlView.getChildViewTotalHeight();
        int mapViewHeight = mMapControlView.getMeasuredHeight();
        int panelHeight = mBottomPanel.getPanelHeight();
        if (isShowPanorama) {
            if (mBottomPanel.isPanelTitleShowing()) {
                int remainingHeight = mapViewHeight / 3 * 2;
                if (remainingHeight - panelHeight - childViewTotalHeight < 0) {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapViewHeight / 3 + 6, MapControlView.DEFAULTPADDING, remainingHeight - childViewTotalHeight);
                } else {
                    mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapViewHeight / 3 + 6, MapControlView.DEFAULTPADDING, panelHeight);
                }
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapViewHeight / 3 + 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }
        } else {
            if (mBottomPanel.isPanelTitleShowing()) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, panelHeight);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            }
        }
    }

    @Override
    public void onConfirmShare() {
        // Asks the server for the share ciphertext for the current device with the chosen hours as
        // text. The reply is handled under GetDeviceinfoDes.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mValidhour + "");
    }

    @Override
    public void onSystemShare() {
        // Plain-text share through the system chooser, with shareUrl appended to the message body.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_position));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.point_me_my_position) + shareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.my_share)));
    }

    /**
     * Maps each share platform to a message code on handler.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        //在这里根据平台名称，决定提示框显示内容。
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
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // Failure is posted as code 6 with the exception's message in obj.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    /**
     * Shows a localized toast for codes 2, 3, 4 and 6. Other codes show nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String text;
            switch (msg.what) {
                case 2:
                    text = mLanguageUtil.getString("wechat_share_succ");
                    showToast(text);
                    break;
                case 3:
                    text = mLanguageUtil.getString("friend_share_succ");
                    showToast(text);
                    break;
                case 4:
                    text = mLanguageUtil.getString("qq_share_succ");
                    showToast(text);
                    break;
                case 6:
                    text = mLanguageUtil.getString("share_fail");
                    showToast(text);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                try {
                    if (data == null) {
                        return;
                    }
                    // Position 0 to 4 maps to 1, 3, 6, 12 or 24 hours, for example 3 gives 12. Any
                    // other position keeps the current mValidhour.
                    int mDialogPosition = data.getIntExtra("dialogPosition", 0);
                    mShareHelper.setSelectTiem(mDialogPosition);
                    switch (mDialogPosition) {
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share window and consumes the key; otherwise normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The visible menu entries, each a map with "icon" and "text". dealWithOnItemClick looks up
     * the tapped entry here by absolute position.
     */
    private List<HashMap<String, Object>> mDatas;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;// dot
    @ViewInject(R.id.main_home_foot_power_state1)
    TextView main_home_foot_power_state1;
    @ViewInject(R.id.main_home_foot_power_state2)
    TextView main_home_foot_power_state2;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    private SharedPre mSp;
    /**
     * True while the panorama is meant to be shown. Later GetLocation replies use it to move the
     * panorama to the new position.
     */
    private boolean mIsShowPanoramaing = false;
    private boolean isFirstShowPanorama;

    /**
     * 初始化底部滑动菜单
     *
     * @param mDatas
     */
    private void initBottomSlideMenu(List<HashMap<String, Object>> mDatas) {
        // Page count is a ceiling division, for example 3 entries at 8 per page give 1 page and 10
        // give 2. The current page is reset to 0 with each rebuild.
        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(this);
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);// CeilTop上取整
        mPagerList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gv = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);
            gv.setAdapter(new HomeMenuViewPagerGridAdapter(mDatas, this, gv, i, pageSize));
            mPagerList.add(gv);
            // 设置Item点击监听
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions are page-local, so the current page offset is added. Example:
                    // page 1, position 2 becomes 1 * 8 + 2 = 10 in mDatas.
                    position += curIndex * pageSize;
                    dealWithOnItemClick(position);
                }
            });
        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // Page dots are drawn only for more than one page; any old dots are removed for a single
        // page.
        if (pageCount > 1) {
            setOvalLayout();
        } else {
            if (mLlDot.getChildCount() > 0) {
                mLlDot.removeAllViews();
            }
        }
    }

    /**
     * Chooses the action by comparing the entry's displayed text with the menu strings, so the
     * labels in mMenuName must be distinct.
     */
    private void dealWithOnItemClick(int position) {
        Bundle bundle = new Bundle();
        String text = (String) mDatas.get(position).get("text");
        if (text.equals(getString(R.string.common_commond))) {
            if (Functions.isTasteAccount(this)) {
                showToast(getString(R.string.protocol_test_account_no_right));
            } else {
                // Activation "1" with expireFlag "0" counts as expired, so commands are refused
                // with a toast.
                if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                    showToast(getString(R.string.device_expired));
                    return;
                }
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            }

        } else if (text.equals(getString(R.string.common_alarm))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_fence))) {
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            // As in the controller branch, latLng is passed only when it is known.
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            startActivity(FenceManagerActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_navagation))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_info))) {
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_redio))) {
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("isSetTime", mDeviceDetail.isSetTime);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_controller))) {
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.getVehicleName());
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", mDeviceDetail.isOBDflag);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, bundle);
        } else if (text.equals(getString(R.string.common_share))) {
            // Each share starts with the 1-hour validity until a different choice arrives in
            // onActivityResult.
            mValidhour = 1;
            mShareHelper.showShareWindow(null, mBottomPanel);
        } else if (text.equals(getString(R.string.common_vehicle_condition))) {
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.getVehicleName());
            startActivity(DeviceConditionActivity.class, bundle);
        } else if (text.equals(getString(R.string.home_menu_remote_control))) {
            bundle.putString("imei", mCurrentDevice.imei);
            // The camera and video capability flags from the latest detail are passed to the
            // remote control screen.
            bundle.putBoolean("rvcFlag",mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag",mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag",mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag",mDeviceDetail.videoFlag);
            LogUtil.d("csy===远程监控rvcFlag:" + mDeviceDetail.rvcFlag
                    +"=photoFlag:" + mDeviceDetail.photoFlag
                    +"==Camera flag:" + mDeviceDetail.cameraFlag
                    +"==V:" + mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, bundle);
            startActivity(RemoteControlActivity.class, bundle);
        }
    }

    /**
     * 设置圆点
     */
    public void setOvalLayout() {
        // One dot per page, with the first selected. curIndex is set by the page listener, and the
        // item click offset depends on it.
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable
                .main_home_menu_dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The old page's dot is reset before the new one is marked and curIndex is
                // updated.
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.home_frag_menu_dot_normal);
                mLlDot.getChildAt(pos).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = pos;
            }
        });
    }
}
