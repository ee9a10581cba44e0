/*
 * Shows one device's latest position on a map and then follows it live, polling for new track
 * points and animating a car marker along a smoothed path. Server replies arrive as EventBus
 * events. A GetLocation reply for the last location places the start and car markers, and that
 * step queues the first track poll. Each track reply is drawn and then queues the next poll, so
 * one loop of request, animation and delay runs at a time. The device list from the intent lets
 * the user step to the previous or next device; cancelTrack resets all map and polling state
 * first. A street panorama can also be toggled, and a time-limited share link can be requested.
 */
package com.fennovel.app.modules.device;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆视轨迹
 */
@ContentView(R.layout.device_track_activity)
public class DeviceTrackActivity extends BaseActivity implements OnMapReadyCallback,
        View.OnClickListener, OnGetAddressCallback, OnPanoramaReadyCallback,
        SlideBottomPanel.OnSilideBottomPanelListener, ShareHelper.SharePlatformActionListener,
        SlideBottomPanel.OnSlideBottomPanelTitleListiner, ShareHelper.ShareConfirmListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Tag that marks the placeholder view created when the bottom panel closes, so it can be found
     * and removed when the panel opens again.
     */
    public static final String TAG_EMPT = "EMPT";
    /**
     * Message sent 10 s after a reverse-geocode request; if no non-empty address has cancelled it
     * by then, the address field shows the no-address text.
     */
    private static final int ADDRESS_NO_RESPOND = 100;
    /**
     * Panorama load events, forwarded from the map callbacks to mPanoramaHandler.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;

    /**
     * Spacing in map degrees passed to MoveSpeed.calcContinuityPoint when it fills in points
     * between two track fixes; a smaller value gives more animation steps per segment.
     */
    private static final double DISTANCE = 0.00001;



    /**
     * What codes for mHandler: find the shown device's index, poll for new track points, and retry
     * the last-location request.
     */
    private static final int GET_DEVICE_INDEX = 101;
    private static final int GET_DEVICE_TRACKS = 103;
    private static final int GET_DEVICE_LOCATION = 104;

    @ViewInject(R.id.device_track_share_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.device_track_share_foot_addr)
    TextView mAddr;
    @ViewInject(R.id.device_track_share_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.device_track_share_foot_location_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mLocateNo;
    @ViewInject(R.id.device_track_share_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.device_track_share_foot_acc)
    TextView mAcc;
    @ViewInject(R.id.device_track_share_foot_acc_status)
    TextView mAccStatus;
    @ViewInject(R.id.device_track_share_foot_device_speed)
    TextView mSpeed;
    @ViewInject(R.id.device_track_share_foot_drive_status)
    TextView mStatus;
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.device_track_share_invisible)
    private LinearLayout mTitleView;

    @ViewInject(R.id.tv_device_track_share_foot_before_car)
    TextView mBeforeDevice;
    @ViewInject(R.id.tv_device_track_share_foot_before_next)
    TextView mNextDevice;

    @ViewInject(R.id.device_track_share_foot_before_car)
    FrameLayout mBeforeFl;
    @ViewInject(R.id.device_track_share_foot_before_next)
    FrameLayout mNextFl;

    @ViewInject(R.id.tv_common_share)
    TextView tvCommonShare;
    @ViewInject(R.id.tv_detail)
    TextView mTvDetail;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.device_track_location_time_tv)
    TextView tvLocationTime;
    @ViewInject(R.id.device_track_share_foot_communicate_tv)
    TextView tvShare;
    @ViewInject(R.id.device_track_share_foot_address_tv)
    TextView tvShareAddress;

    @ViewInject(R.id.device_track_share_layout)
    private RelativeLayout mShare;
    @ViewInject(R.id.ll_track_bottom)
    LinearLayout mBottom;

    /**
     * Map wrapper shared by every drawing method; it is created in onCreate before anything else
     * uses it.
     */
    private Map mMap;
    private MyLatLng mLocatLatlng;
    private MyBitmapDescriptor mStart;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyPolyline mMyPolylineTrack;
    private MyPolyline mSegmentLineTrack;
    private MyBitmapDescriptor mCarDescriptor;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox panoramaSwitch;

    /**
     * True while the panorama fills the screen; while it is set, a location reply does not re-show
     * the bottom panel.
     */
    private boolean isPanoramaFullScreen = false;

    /**
     * Last location reply for the shown device. Its time is the start of the first track poll, and
     * its status chooses the car icon and the offline speed rule.
     */
    private DeviceLocation mDeviceDetail = new DeviceLocation();

    /**
     * Index into mAllDevices of the shown device; the previous and next buttons move it, and
     * controlChangeButton reads it.
     */
    private int mShowDevice = 0;
    private boolean isPause = true;
    private boolean mIsFirstComming = true;
    /**
     * Set to false in onCreate and to true in onDestroy; a car icon image that finishes loading
     * after destruction is dropped.
     */
    private boolean isDestrpy = true;

    private String mImei = "";
    private String mDeviceName = "";
    private String mActivationFlag = "";
    private String mExpireFlag = "";
    private String mUserID = "";
    private String mIcon;

    @ViewInject(R.id.panorama_view)
    PanoramaView mPanoramaView;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    /**
     * Device list passed in by the caller; used for previous/next switching and to look up
     * activation and expiry flags.
     */
    List<Device> mAllDevices = new ArrayList<Device>();
    private boolean mIsShowPanoramaing = false;
    private int mTrackColor;
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * Track points of the batch drawn most recently; its last entry supplies the start time of the
     * next poll and the point used by the locate button and the panorama.
     */
    List<Track> mTracks = new ArrayList<Track>();
    /**
     * Converted points of every batch drawn since the last cancelTrack; the full polyline is
     * redrawn from this list when an animation ends.
     */
    List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Points the car has passed in the running animation; they form the progress polyline and are
     * cleared when the batch ends.
     */
    List<MyLatLng> mTempPoints = new ArrayList<MyLatLng>();
    private View mMapView;
    private boolean mIsChangeCar = false;

    private BitmapDescriptor mDescriptor;
    private String currentName;

    @ViewInject(R.id.ll_bottom_parent)
    View bottomParent;

    private ShareHelper mShareHelper;

    /**
     * Static reference to the live activity; moverCar's handler calls through it.
     */
    public static DeviceTrackActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.instance = this;
        isDestrpy = false;
        EventBus.getDefault().register(this);

        mShareHelper = new ShareHelper(this);
        mShareHelper.init();

        // The extras bundle and the "imei" string are read without a null check, so the caller
        // must always supply them.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
        mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
        mAllDevices = (List<Device>) getIntent().getSerializableExtra("arraylist");
        mUserID=getIntent().getStringExtra("userid");
        mIcon=getIntent().getStringExtra("icon");
        currentName = mDeviceName;

        initNavigationBar();

        // Finds mShowDevice on the handler's next turn, once mAllDevices has been read from the
        // intent.
        mHandler.sendEmptyMessage(GET_DEVICE_INDEX);

        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // With no IMEI, only the bare map is set up: no panorama, no views and no requests.
        if (mImei.isEmpty()) {
            showToast(mLanguageUtil.getString("cannot_get_deviceinfo"));
            return;
        }

        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);

        initView();
        // Starts the request chain: the reply to this call places the markers, and setInitMaker
        // then starts the track polling.
        getLastLocation();

        // The detail button and bottom bar stay disabled until a location reply arrives;
        // setInitMaker enables them.
        mBottom.setVisibility(View.GONE);
        mTvDetail.setEnabled(false);
        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));

        panoramaSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 获取最后点位置(补上最后一个点)
     */
    private void getLastLocation() {
        // Without a user id no request is sent, so the screen stays on the empty map. Empty start
        // and end times mark this as the last-location request.
        if (mUserID != null && !mUserID.isEmpty()){
            mSProxy.Method("GetLocation",mUserID,mImei,"","");
        }
    }

    /**
     * 获取轨迹
     */
    private void getTracks() {
        // Until the last location is known there is no time to start from, so polling does not
        // begin.
        if (mDeviceDetail == null || mDeviceDetail.time == null) {
            return;
        }
        // 根据获取的最后一个点的时间获取车辆的运动轨迹，
        // 结束时间：当前系统时间+1年
        String start;

        // Each poll asks only for points after the newest one already drawn, so batches line up
        // end to end.
        if (mTracks.size() > 0) {
            start = mTracks.get(mTracks.size() - 1).gpsTime;
        } else {
            // On the first poll, one second is added so the fix already placed as the start marker
            // is not returned again; for example a time ending 12:00:00 becomes 12:00:01.
            start = addSecTime(mDeviceDetail.time, 1);
        }
        mStartTime = start;
        LogUtil.e("lun", "========mStartTime========: " + mStartTime);


        // The end time is one year ahead (set in initView), so the request is open-ended and
        // returns everything recorded since the start time.
        if (mUserID != null && !mUserID.isEmpty()){
            mSProxy.Method("GetLocation",mUserID,mImei,mStartTime,mEndTime);
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time, adds vTime seconds as milliseconds and formats it back
     * in the same pattern.
     */
    private String addSecTime(String time, int vTime) {
        return DateToStringUtils.longToDateFormat(DateToStringUtils.dateStr2Long(time) + vTime * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 显示、关闭全景
     */
    private void showPanorama(boolean visiable) {

        // On the versions that isOreo reports, every call returns at once, so the panorama view
        // and its control keep their current state.
        if (MapControlView.isOreo())//Oreo版本不显示全景视图
            return;

        // The panorama is centred on the newest track point, or on the last known location before
        // any track has been drawn.
        if (visiable) {
            MyLatLng ll = null;
            if (mTracks.size() > 0) {
                Track mTrack = mTracks.get(mTracks.size() - 1);
                ll = new MyLatLng(mTrack.lat, mTrack.lng);
            } else {
                ll = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
            }
            // Raw GPS coordinates are converted to the map's coordinate system before the panorama
            // lookup, as is done for every point drawn on the map.
            MyLatLng latLng = ll.gpsConversion(ll);
            // If the point has no panorama coverage, the control is unchecked and a toast is
            // shown, so the switch never stays on over an empty view.
            if (mMap.isHavePanorama(latLng)) {
                mMapControlView.getPanoramaControl().setChecked(true);
                mPanoramaView.setVisibility(View.VISIBLE);
                mMap.showPanorama(latLng.longitude, latLng.latitude);
                rePaddingMapControlView(true);
                mIsShowPanoramaing = true;
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                rePaddingMapControlView(false);
                showToast(getString(R.string.no_fullview));
            }
        } else {
            mPanoramaView.setVisibility(View.GONE);
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
            rePaddingMapControlView(false);
        }
    }

    /**
     * Sets localised labels, computes the open-ended poll end time, wires the panel and
     * map-control callbacks, and leaves the panorama control disabled until a location arrives.
     */
    private void initView() {

        tvCommonShare.setText(mLanguageUtil.getString("device_share_foot_text"));
        mTvDetail.setText(mLanguageUtil.getString("common_info"));
        tvSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
        tvLocationTime.setText(mLanguageUtil.getString("common_location_time_text"));
        tvShare.setText(mLanguageUtil.getString("common_communicate_time_text"));
        tvShareAddress.setText(mLanguageUtil.getString("common_address_text"));


        mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        Calendar calendar = Calendar.getInstance();
        mAcc.setText(mLanguageUtil.getString("main_device_detail_acc"));
        // End time for track polls: now plus one year, formatted by Functions.longToDateFormat2.
        calendar.add(Calendar.YEAR, 1);
        mEndTime = Functions.longToDateFormat2(calendar.getTimeInMillis());
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);

        // 控制Widget的显示
        if (!MapControlView.isOreo())//Oreo设备上不显示全景视图
            mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        // Disabled here; setInitMaker and a non-empty location reply enable it once there is a
        // position to look at.
        mMapControlView.getPanoramaControl().setEnabled(false);
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);

        // Opening the panorama records the wish in mIsShowPanoramaing even when there is no
        // network. drawDeviceTrack passes that flag back to showPanorama, so it can open later.
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                mIsShowPanoramaing = true;
                if (Functions.getNetworkState(DeviceTrackActivity.this) == 0) {
                    showToast(getString(R.string.protocol_network_none));
                    return;
                }
                showPanorama(true);
            }

            @Override
            public void closePanorama() {
                mIsShowPanoramaing = false;
                showPanorama(false);
            }
        });
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // The locate button centres on the newest track point first, then on the converted
                // last location, and finally on the user's own stored position.
                if (mTracks != null && mTracks.size() > 0) {
                    Track track = mTracks.get(mTracks.size() - 1);
                    MyLatLng ll = track.myLatLng();
                    mMap.location(ll.gpsConversion(ll));
                } else if (mLocatLatlng != null) {
                    mMap.location(mLocatLatlng);
                } else {
                    mMap.location(GlobalData.getLatLng());
                }
            }
        });

        // The detail label opens or closes the bottom panel, doing the same as the arrow button in
        // onClick.
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
            }
        });
    }

    /**
     * Places the map controls below the panorama, which takes the top third of the map. For
     * example, with a map height of 900, panel height 200 and controls 500 tall: padding is 300,
     * and 900-300-200-500 is -100. The controls do not fit above the panel, so the bottom padding
     * becomes 600-500=100.
     */
    private void rePaddingMapControlView(boolean panoramaVisible) {
        // The views are made visible first, so the measured heights read below are those of views
        // on screen.
        showWidgets();
        int childHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        int bottom = mBottomPanel.getPanelHeight();
        int padding = mapHeight / 3;
        if (panoramaVisible) {
            if (mapHeight - padding - bottom - childHeight >= 0) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, padding + 6, MapControlView.DEFAULTPADDING, bottom);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, padding + 6, MapControlView.DEFAULTPADDING, padding * 2 - childHeight);
            }
        } else {
            // Without the panorama, the controls start just below the top edge and stop above the
            // bottom panel.
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, bottom);
        }
    }

    private void showWidgets() {
        if (mMapControlView.getVisibility() == View.GONE)
            mMapControlView.setVisibility(View.VISIBLE);

        if (mBottomPanel.getVisibility() == View.GONE)
            mBottomPanel.setVisibility(View.VISIBLE);

        if (bottomParent.getVisibility() == View.GONE)
            bottomParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("common_track"));
        mNavigation.setShowBackButton(false);
        mNavigation.setShowRightImage(false);
    }

    /**
     * The reply sets the activation and expiry flags and then requests the last location; this is
     * used when a chosen device is not in mAllDevices.
     */
    public void getDeviceDetail() {
        mSProxy.Method("GetCarDetail", mImei);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Becomes true when the device picked in the organise screen is found in mAllDevices.
        boolean isHave = false;/*
      设备是否列表中已存在
     */
        if (resultCode == RESULT_OK && requestCode == 1) {
            panoramaSwitch.setChecked(false);
            // Result of request 1: a device chosen elsewhere replaces the shown one, and its track
            // state is reset before new data is loaded.
            OrganizeDetail deviceDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");
            mImei = deviceDetail.imei;
            mDeviceName = deviceDetail.deviceName;
            currentName = mDeviceName;
            mIsChangeCar = true;
            // The loop does not stop at the first match, so when an IMEI appears twice the last
            // entry gives the flags and the index.
            for (Device device : mAllDevices) {
                if (device.imei.equals(mImei)) {
                    mActivationFlag = device.activationFlag;
                    mExpireFlag = device.expireFlag;
                    mShowDevice = mAllDevices.indexOf(device);
                    isHave = true;
                }
            }
            cancelTrack();
            refreshPartOfBottom();
            mBottomPanel.hidePanel();
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            // A device outside the list has unknown flags, so its detail is fetched first; the
            // detail reply then calls getLastLocation itself.
            if (!isHave) {
                getDeviceDetail();
            } else {
                getLastLocation();
            }
        }

        // Result of request 2: the chosen share duration. Positions 0 to 4 map to 1, 3, 6, 12 and
        // 24 hours; any other position keeps the previous value.
        if (requestCode == 2) {
            if (data == null)
                return;
            try {
                int position = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(position);
                switch (position) {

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
        }
    }

    /*
     * 地图控件，总控制在MapControlView中控制
     */
    @Override
    public void onMapReady() {
        // Caps the zoom at three levels below the map's maximum and hides the built-in zoom
        // buttons, because MapControlView gives the controls.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();

            mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 3, mMap.getMinZoomLevel());
        }

        // Centres on the user's stored position, or fetches one once and stores it in GlobalData
        // for later use.
        if (GlobalData.getLatLng() != null) {
            mMap.location(GlobalData.getLatLng());
        } else {
            MyLocation myLocation = new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng myLatLng, String addr) {
                    GlobalData.setLatLng(myLatLng);
                    GlobalData.getLatLng().address = addr;
                    mMap.location(GlobalData.getLatLng());
                }
            });
            myLocation.onLocation();
        }
        // Start-marker icon; setInitMaker and updateTrack use it, so it must exist before any
        // location reply is drawn.
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
        mMap.location(GlobalData.getLatLng());
        if (!mImei.isEmpty()) {
            refreshPartOfBottom();
        }
    }

    /**
     * Only the name line is refreshed here; refreshView fills the other bottom fields when data
     * arrives.
     */
    private void refreshPartOfBottom() {
        mDeviceNameTV.setText(currentName);
    }

    /*
     * 刷新速度及时间
     */
    private void toRefreshViewSpeedAndTime(String speedType, double gpsSpeed, String time) {
        // A speedType other than "0" shows a label for "1", "2" or "3" in place of a number; any
        // other value leaves the old text. With "0", the number is shown and a negative speed is
        // shown as 0km/h.
        if (!speedType.equals("0")) {
            switch (speedType) {
                case "1":
                    setTextOrEmpty(mSpeed, getString(R.string.common_normal));
                    break;
                case "2":
                    setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_faster"));
                    break;
                case "3":
                    setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_no"));
                    break;
            }
        } else {
            if (gpsSpeed < 0d) {
                setTextOrEmpty(mSpeed, "0km/h");
            } else {
                setTextOrEmpty(mSpeed, gpsSpeed + "km/h");
            }
        }
        setTextOrEmpty(mLocateTime, time);
    }

    /*
     * 刷新车辆view
     */
    private void refreshView(DeviceLocation mDeviceDetail) {

        // The parameter hides the field of the same name. The ACC check reads the field, while
        // every other line here reads the parameter.
        if (mDeviceDetail == null) {
            return;
        }

        if (mDeviceDetail != null) {
            if (this.mDeviceDetail.accFlag.equals("1")) {
                mAcc.setVisibility(View.GONE);
                mAccStatus.setVisibility(View.GONE);
            } else if (this.mDeviceDetail.accFlag.equals("0")) {
                mAcc.setVisibility(View.VISIBLE);
                mAccStatus.setVisibility(View.VISIBLE);
            }
        } else {
            mAcc.setVisibility(View.GONE);
            mAccStatus.setVisibility(View.GONE);
        }

        /*
         *设置设备状态
         */
        String start = "";
        int count = 1;
        String text;
        // Status text: unactivated, expired, or offline/static/running. A non-zero speedType on a
        // device that is not offline turns the text into online.
        if (mActivationFlag.equals("0")) {
            start = getString(R.string.main_device_status_unactivated);
            count = 0;
        } else {
            if (!mExpireFlag.equals("0")) {
                switch (mDeviceDetail.status) {
                    case "0":
                        text = getString(R.string.main_device_status_offline);
                        start = text;
                        break;
                    case "1":
                        text = getString(R.string.main_device_status_static);
                        start = text;
                        break;

                    case "2":
                        start = getString(R.string.main_device_status_running);
                        count = 0;
                        break;
                }
                if (!mDeviceDetail.speedType.equalsIgnoreCase("0") && !mDeviceDetail.status.equalsIgnoreCase("0")) {
                    start = getString(R.string.common_online);
                }
            } else {
                count = 0;
                start = mLanguageUtil.getString("device_expire");
            }
        }
        setTextOrEmpty(mStatus, start);
        // The idle time from getIdelTiem is added only when count stayed 1, that is for the
        // offline and static states.
        if (count != 0) {
            mStatus.setText(mStatus.getText() + mDeviceDetail.getIdelTiem());
        } else {
            setTextOrEmpty(mStatus, start);
        }

        /*
         * 定位方式
         */
        switch (mDeviceDetail.posType) {
            // An empty position type hides the satellite count. For GPS the count is shown, and an
            // empty value is shown as "0".
            case "":
                mLocateNo.setVisibility(View.GONE);

                break;
            case "GPS":
                setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_gps));
                mLocateNo.setVisibility(View.VISIBLE);
                String temp = !mDeviceDetail.gpsNum.equals("") ? mDeviceDetail.gpsNum : "0";
                setTextOrEmpty(mLocateNo, temp);
                break;
            case "LBS":
                mLocateNo.setVisibility(View.GONE);

                setTextOrEmpty(mLocateType, getString(R.string.main_device_list_locate_lbs));
                break;
            case "WIFI":
                mLocateNo.setVisibility(View.GONE);
                setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));

                break;
            case "BEACON":
                mLocateNo.setVisibility(View.GONE);
                setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));

                break;
        }

        /*
         * ACC状态
         */
        String accStatus = mDeviceDetail.acc.equalsIgnoreCase("1") ?
                mLanguageUtil.getString("main_device_detail_acc_on") : mLanguageUtil.getString("main_device_detail_acc_off");
        setTextOrEmpty(mAccStatus, accStatus);

        setTextOrEmpty(mSpeed, mDeviceDetail.getSpeed());
        setTextOrEmpty(mLocateTime, mDeviceDetail.time);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.lastTime);

        // Without coordinates, the no-address text is shown and the method ends there, so the
        // panel title and switch buttons are not updated.
        if (mDeviceDetail.lat == null || mDeviceDetail.lat.isEmpty() || mDeviceDetail.lng.isEmpty()) {
            mAddr.setText(mLanguageUtil.getString("main_device_no_addr"));
            mAddr.setVisibility(View.VISIBLE);
            return;
        }

        // When the reply has no address text, a reverse geocode is started together with a 10 s
        // timeout; onGetAddress removes the timeout when it gets a non-empty result.
        if (TextUtils.isEmpty(mDeviceDetail.locDesc)) {
            Map.getAddress(this, mDeviceDetail.getMyLatLng().gpsConversion(mDeviceDetail.getMyLatLng()), this);
            mHandler.sendEmptyMessageDelayed(ADDRESS_NO_RESPOND, 10 * 1000);
        } else {
            mAddr.setText(mDeviceDetail.locDesc);
        }

        // The first time, or while the panel title is hidden, the switch buttons are refreshed and
        // the title is shown after the panel's next layout pass.
        if (mIsFirstComming || !mBottomPanel.isPanelTitleShowing()) {
            controlChangeButton();
            mBottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    mBottomPanel.showPanelTitle();

                }
            });

            mIsFirstComming = false;
        }
    }

    /**
     * 设置text值，并保证不能为null
     */
    public void setTextOrEmpty(TextView textView, String value) {
        // A null value becomes an empty string, so no field shows stale text or "null".
        textView.setText(value == null ? "" : value);
    }

    /**
     * Share link lifetime in hours, sent with GetDeviceinfoDes. It is reset to 1 each time the
     * share window opens.
     */
    private int mValidhour = 1;
    private String des = "";
    /**
     * Drives polling on the main thread. Each poll case first removes any queued copy of itself,
     * so at most one request of each kind is pending.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS_NO_RESPOND:
                    mAddr.setText(getString(R.string.main_device_null_addr));
                    break;
                // Finds the first device whose IMEI matches, ignoring case; if there is none,
                // mShowDevice keeps its value.
                case GET_DEVICE_INDEX:
                    if (mImei == null) {
                        return;
                    }
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        if (mImei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                            mShowDevice = i;
                            break;
                        }
                    }
                    break;
                case GET_DEVICE_TRACKS:
                    removeMessages(GET_DEVICE_TRACKS);
                    getTracks();
                    break;
                case GET_DEVICE_LOCATION:
                    removeMessages(GET_DEVICE_LOCATION);

                    getLastLocation();
                    break;
            }
        }
    };
    /**
     * Shows the share result: codes 2, 3 and 4 show a success message for their platform, and 6
     * shows the failure message. Other codes show nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    //wechatMoments成功
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    //qq成功
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the main thread for every posted EventBusModel. Replies are told
     * apart by their flag, which names the request, and by their caller string.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            PackageModel model = event.getData();
            if (event.getCode() == 0) {
                // A reply for another IMEI is ignored, so a reply that arrives after the user
                // switched devices does not draw over the new one.
                if (!model.isNullRecord) {
                    mMapControlView.getPanoramaControl().setEnabled(true);
                    if (!isPanoramaFullScreen)
                        mBottomPanel.setVisibility(View.VISIBLE);

                    if (event.caller.equals("DeviceTrackActivity.getLastLocation") && ((DeviceLocation) model.getData()).imei.equals(mImei)) {
                        mDeviceDetail = (DeviceLocation) model.getData();
                        MyLatLng mTrack = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
                        mLocatLatlng = mTrack.gpsConversion(mTrack);
                        mStartTrack = new Track();
                        mStartTrack.lat=mDeviceDetail.latitudeAsDouble();
                        mStartTrack.lng=mDeviceDetail.longitudeAsDouble();
                        // The last fix is kept as a Track, with an empty direction read as 0 and
                        // an empty speed as 0. It is added to the front of the first track batch
                        // so the line starts at the start marker.
                        mStartTrack.direction = Integer.parseInt(mDeviceDetail.direction.equals("") ? "0" : mDeviceDetail.direction);
                        mStartTrack.gpsSpeed = Double.parseDouble(!mDeviceDetail.gpsSpeed.equals("") ? mDeviceDetail.gpsSpeed : "0");
                        mStartTrack.gpsTime = mDeviceDetail.time;
                        initOverlay(mLocatLatlng, mDeviceDetail.direction);
                    } else if (event.caller.equals("DeviceTrackActivity.getTracks") && ((DeviceLocation) model.getData()).imei.equals(mImei)) {
                        refreshView((DeviceLocation) model.getData());
                        // An empty batch means the device has not moved; the poll is repeated
                        // after 10 s.
                        if (((DeviceLocation) model.getData()).gpsPoint != null && ((DeviceLocation) model.getData()).gpsPoint.size() > 0) {
                            List<Track> vTracks = ((DeviceLocation) model.getData()).gpsPoint;
                            // The saved start point is added to the front of one batch only,
                            // because it is cleared right after use.
                            if (vTracks.size() > 0 && mStartTrack != null) {
                                vTracks.add(0, mStartTrack);
                                mStartTrack=null;
                            }
                            drawDeviceTrack(vTracks);
                        } else {
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                        }
                    }
                } else {
                    // An empty last-location reply means there is nothing to show: the panel is
                    // hidden and the track reset. An empty track reply only retries after 5 s.
                    if (event.caller.equals("DeviceTrackActivity.getLastLocation")) {
                        mBottomPanel.setVisibility(View.GONE);
                        mBottom.setVisibility(View.GONE);
                        mTvDetail.setEnabled(false);
                        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                        cancelTrack();
                        showToast(getString(R.string.common_not_result));
                    } else {
                        sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5 * 1000);
                    }
                }
            } else {

                // An error code on the last-location request ends the attempt with the server's
                // message and no retry; a track error retries after 5 s.
                if (event.caller.equals("DeviceTrackActivity.getLastLocation")) {
                    mBottom.setVisibility(View.GONE);
                    mBottomPanel.setVisibility(View.GONE);
                    mTvDetail.setEnabled(false);
                    mTvDetail.setTextColor(Color.parseColor("#000000"));
                    cancelTrack();
                    showToast(RetCode.getCodeMsg(this, event.getCode()));
                } else {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5 * 1000);
                }

            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            // When the request could not be sent, the last-location request is retried every 5 s
            // and the track request is polled again after 5 s.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            if (event.caller.equals("DeviceTrackActivity.getLastLocation")) {
                mBottomPanel.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);
                mTvDetail.setEnabled(false);
                mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                cancelTrack();
                sendMessageDelayed(mHandler, GET_DEVICE_LOCATION, 5 * 1000);
            } else {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5 * 1000);

            }
        }







        // Reply to getDeviceDetail: on success the device's flags are stored and the location
        // chain starts.
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            if (event.caller.equals("DeviceTrackActivity.getDeviceDetail")) {
                PackageModel model = event.getData();
                if (event.getCode() == 0 && !model.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) model.getData();
                    mActivationFlag = deviceDetail.activationFlag;
                    mExpireFlag = deviceDetail.expireFlag;
                    getLastLocation();
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            if (event.caller.equals("DeviceTrackActivity.getDeviceDetail")) {
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                mBottomPanel.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);
                mTvDetail.setEnabled(false);
                mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            }
        }

        // Reply to a share request: the returned token is appended to the share host to form
        // shareUrl, which is then handed to the share UI.
        if (event.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel mModel = event.getData();
            if (event.getCode() == 0) {
                des = (String) mModel.getData();
                if (des == null || des.isEmpty()) {
                    return;
                }
                // A "/" is added only when the host does not already end with one, so the path has
                // exactly one separator.
                shareUrl = Constant.SHARE_API_HOST + new String(Constant.SHARE_API_HOST.endsWith("/") ? ""
                        : "/") + "track/share?ciphertext=" + des;
                mShareHelper.contorlShareStyle(shareUrl);

            } else {
                showToast(RetCode.getCodeMsg(this, mModel.code));
            }


        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    /**
     * 在地图上画一个车位置的图标
     *
     * @param direction 方向
     */
    public void initOverlay(MyLatLng ll, String direction) {

        // Maps status "0" to offline, "1" to static and any other value to online; the word is
        // part of the icon file name.
        String status = mDeviceDetail.status;
        status = status.equals("0") ? "offline" : (status.equals("1") ? "static" : "online");

        // Builds the car icon URL from the icon host, the device icon (or "mtc" when empty), the
        // status word and a size suffix. For example, an empty icon, status "1" and a screen wider
        // than 720 px give ICON_HOST + "new_mtc_static_3.png".
        final StringBuffer stringBuffer = new StringBuffer(Constant.ICON_HOST + "new_" + (mDeviceDetail.icon.isEmpty() ? "mtc" : mDeviceDetail.icon) + "_" + status);
        if (GlobalData.mScreenWidth > 720) {
            stringBuffer.append("_3.png");
        } else {
            stringBuffer.append("_2.png");
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.view_track_marker, null);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.view_track_img);


        // The marker is placed at once with the plain layout and gets the downloaded image later.
        setInitMaker(ll, direction, rootView);
        // The marker object this image load belongs to. cancelTrack or a device switch replaces
        // mMarkerEnd, and a late image for the old marker is then dropped.
        final MyMarker requestMarker = mMarkerEnd;

        getImageLoaderHelper().loadImage(stringBuffer.toString(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (isDestrpy || requestMarker != mMarkerEnd)
                    return;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    mCarDescriptor=new MyBitmapDescriptor(rootView);
                    mMarkerEnd.setIcon(mCarDescriptor);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Places or moves the start and car markers at the given point. It then centres the camera,
     * fills the panel and restores the panorama state. Finally it queues the first track poll, so
     * it must run once per device before polling starts.
     */
    private void setInitMaker(MyLatLng ll, String direction, View rootView) {
        mCarDescriptor = new MyBitmapDescriptor(rootView);
        /*
         *在起始点位置画起始点的icon
		 */
        if (null != mMarkerStart) {
            mMarkerStart.setIcon(mStart);
            mMarkerStart.setPosition(ll);
        } else {
            MyMarkerOptions ooA = new MyMarkerOptions().
                    position(ll).icon(mStart);
            mMarkerStart = mMap.addMarker(ooA);

            Bundle bundle = new Bundle();
            bundle.putInt("marker", 0);
            mMarkerStart.setExtraInfo(bundle);
        }
        /**
		 * 在车现在的位置画车的图标
		 */
        if (null == mMarkerEnd) {
            MyMarkerOptions ooB = new MyMarkerOptions().
                    position(ll).icon(mCarDescriptor);
            mMarkerEnd = mMap.addMarker(ooB);

            Bundle bundle = new Bundle();
            bundle.putInt("marker", 2);
            mMarkerEnd.setExtraInfo(bundle);

        } else {
            mMarkerEnd.setPosition(ll);
        }
        // The car icon is centred on the point and turned by the heading in degrees; an empty
        // direction counts as 0.
        mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
        mMarkerEnd.setRotation(direction.equals("") ? 0 : Integer.parseInt(direction));

        /*
         *地图指向该点
		 */
        MyCameraUpdate u = new MyCameraUpdate().newLatLngZoom(ll, (mMap.getMaxZoomLevel() - 2));
        // The camera zooms to two levels below the map maximum; onMapReady has already capped the
        // maximum three levels lower.
        mMap.moveCamera(u);
        refreshView(mDeviceDetail);
        mMapControlView.getPanoramaControl().setEnabled(true);
        // Restores the panorama choice that cancelTrack saved, so it carries over when switching
        // devices.
        showPanorama(SharedPre.mSharedPre.getShowpanorama());
        mBottom.setVisibility(View.VISIBLE);
        // Starts the poll loop; every later poll is queued from drawDeviceTrack, from the end of
        // moverCar or from the event handler.
        mHandler.sendEmptyMessage(GET_DEVICE_TRACKS);
        mTvDetail.setEnabled(true);
        mTvDetail.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * 清空轨迹有关的地图信息
     */
    private void cancelTrack() {
        // Removes every overlay. It also stops polling and the car animation, so no late callback
        // draws on the cleared map.
        if (mMap != null && !mMap.isNull()) {
            mMap.clear();
        }
        mHandler.removeMessages(GET_DEVICE_TRACKS);
        if (movecarHandler != null) {
            movecarHandler.removeMessages(0);
        }
        // The marker and polyline fields are nulled so the next draw adds new overlays; the old
        // objects were removed by the clear above.
        mMarkerStart = null;
        mMarkerEnd = null;
        mMyPolylineTrack = null;
        mSegmentLineTrack = null;
        mPoints.clear();
        mTempPoints.clear();
        mTracks.clear();
        mStartTime = "";
        // After a failed panorama load the choice is saved as on, so the next device tries again;
        // otherwise the current state is saved.
        if (isErroPanoramaOpen) {
            SharedPre.mSharedPre.setShowpanorama(true);
        } else {
            SharedPre.mSharedPre.setShowpanorama(mIsShowPanoramaing);
        }

        showPanorama(false);
        mMapControlView.getPanoramaControl().setEnabled(false);
    }

    /**
     * 将获取的轨迹画道地图上
     */
    private void drawDeviceTrack(List<Track> vTracks) {
        // An empty batch means nothing to animate, so the next poll is queued after 10 s.
        if (vTracks == null || vTracks.size() <= 0) {
            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
        } else {
			/*
             *判断这次得到的轨迹和上次得到的轨迹是不是有相同的点
			 */
            if (mTracks.size() > 0) {
                // A batch whose newest point is older than the first drawn point is stale. A batch
                // that ends where the drawn track ends brings no movement. Both are skipped and
                // polled again in 10 s.
                if (DateToStringUtils.dateStr2Long(mTracks.get(0).gpsTime) >
                        DateToStringUtils.dateStr2Long(vTracks.get(vTracks.size() - 1).gpsTime)) {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                    return;
                } else if (mTracks.get(mTracks.size() - 1).lat == vTracks.get(vTracks.size() - 1).lat
                        && mTracks.get(mTracks.size() - 1).lng == vTracks.get(vTracks.size() - 1).lng) {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                    return;
                }
            }

			/*
			 * 轨迹跑完的时间
			 */
            int vTime;
            // Animation length in ms is the time span from the last drawn point (or the poll start
            // time) to the newest new point. It is capped at 10 s: a 30 s span gives 10000, a 4 s
            // span gives 4000.
            long end, start;
            if (mTracks.size() > 0) {
                end = DateToStringUtils.dateStr2Long(vTracks.get(vTracks.size() - 1).gpsTime);
                start = DateToStringUtils.dateStr2Long(mTracks.get(mTracks.size() - 1).gpsTime);
            } else {
                end = DateToStringUtils.dateStr2Long(vTracks.get(vTracks.size() - 1).gpsTime);
                start = DateToStringUtils.dateStr2Long(mStartTime);
            }
            vTime = (int) (end - start);
            vTime = vTime > 10000 ? 10000 : vTime;
			/*
			 * 如果得到的轨迹只有一个点，那么我们再维护一个点，不然平滑算法就不能用了
			 */
            if (vTracks.size() < 2 && mTracks.size() > 0) {
                // The interpolation needs at least two points, so a single new fix is drawn from
                // the previous batch's last point.
                Track mTrack = mTracks.get(mTracks.size() - 1);
                mTracks = vTracks;
                vTracks.add(0, mTrack);
            } else {
                mTracks = vTracks;
            }

			/*
			 *把轨迹转换，生成运动枢轴
			 */
            for (int i = 0; i < mTracks.size(); i++) {
                // Converted points are added to the running total used for the full polyline. The
                // loop bound uses mTracks, which now refers to the same list as vTracks.
                Track mTrack = vTracks.get(i);
                MyLatLng ll = new MyLatLng(mTrack.lat, mTrack.lng);
                mPoints.add(ll.gpsConversion(ll));
            }
            LogUtil.e("lun", "=========轨迹跑完所需时间=========: " + vTime);

			/*
			 * 生成平滑轨迹
			 */
            List<MyLatLng> points = addPoints(mTracks);
            // A copy of the batch is given to the animation, so a later batch that replaces
            // mTracks does not change the list it indexes into.
            List<Track> temps = new ArrayList<>();
            temps.addAll(mTracks);

			/*
			 *车开始按照平滑轨迹跑
			 */
            moverCar(points, temps, vTime);

            // Re-centres an open panorama on the new position.
            showPanorama(mIsShowPanoramaing);
        }
    }

    /**
     * Handler that steps the running car animation; replaced for each batch, and cancelTrack
     * clears its queue.
     */
    private Handler movecarHandler;

    /**
     * 让车按照枢轴点集合跑起来
     */
    private void moverCar(final List<MyLatLng> points, final List<Track> vTracks, final int vTime) {
        mSegmentLineTrack = null;
        // No poll runs during an animation; the last step queues the next one.
        mHandler.removeMessages(GET_DEVICE_TRACKS);
        movecarHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int i = msg.arg1;
                // Past the last point, the progress line is swapped for the full polyline over all
                // batches, and the next poll is queued after 10 s.
                if (i >= points.size()) {
                    if (mSegmentLineTrack != null) {
                        mSegmentLineTrack.remove();
                    }
                    mTempPoints.clear();
                    // A polyline needs two points; with one point only the marker is shown.
                    if (mPoints.size() > 1) {
                        if (mMyPolylineTrack == null) {
                            MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).
                                    addAll(mPoints);
                            mMyPolylineTrack = mMap.addPolyline(ooPolyline);
                        } else {
                            mMyPolylineTrack.setPoints(mPoints);
                        }
                    }

                    // Inside this Handler subclass, an unqualified sendMessageDelayed resolves to
                    // the Handler's own method, so the activity's helper is called through the
                    // instance field.
                    instance.sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                } else {
                    // For an offline device the speed is 0. Otherwise the point's track speed is
                    // shown, except that a 0 followed by a non-zero speed shows the next speed, so
                    // the start of a move does not read 0.
                    double speed = !"0".equalsIgnoreCase(mDeviceDetail.status) ?
                            (points.get(i).getTrackIndex() < vTracks.size() - 1 &&
                                    vTracks.get(points.get(i).getTrackIndex()).gpsSpeed == 0 &&
                                    vTracks.get(points.get(i).getTrackIndex() + 1).gpsSpeed != 0 ?
                                    vTracks.get(points.get(i).getTrackIndex() + 1).gpsSpeed :
                                    vTracks.get(points.get(i).getTrackIndex()).gpsSpeed) : 0d;
					/*
                     * 更新车运送的数据
					 */
                    updateTrack(vTracks.get(points.get(i).getTrackIndex()).speedType,points.get(i),
                            vTracks.get(points.get(i).getTrackIndex()).direction,
                            vTracks.get(points.get(i).getTrackIndex()).gpsTime,
                            speed);
					/*
					 * 继续跑
					 */
                    Message msg1 = Message.obtain();
                    msg1.what = 0;
                    msg1.arg1 = i + 1;
                    // Each step waits an equal share of the animation time in whole ms; for
                    // example, 10000 ms over 200 points gives 50 ms per step.
                    sendMessageDelayed(msg1, vTime / points.size());
                }
            }
        };
        // The first step runs on the next turn of the handler.
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 0;
        movecarHandler.sendMessage(msg);
    }

    /**
     * 更新车地图上信息
     */
    public void updateTrack(String speedType,MyLatLng point, int direction, String time, double gpsSpeed) {
        // The start marker is created again if cancelTrack cleared it.
        if (mMarkerStart == null) {
            MyMarkerOptions ooA = new MyMarkerOptions().
                    position(point).icon(mStart);
            mMarkerStart = mMap.addMarker(ooA);
        }

		/*
		 * 画车经过路径的线，用来给用户反馈
		 */
        mTempPoints.add(point);
        // The progress line is added once there are two points, then updated in place for each
        // later point.
        if (mTempPoints.size() > 1) {
            if (mSegmentLineTrack == null) {
                MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).
                        addAll(mTempPoints);
                mSegmentLineTrack = mMap.addPolyline(ooPolyline);
            } else {
                mSegmentLineTrack.setPoints(mTempPoints);
            }
        }

		/*
		 * 刷新时间
		 */
        toRefreshViewSpeedAndTime(speedType,gpsSpeed, time);
        // The car marker moves to the point, or is added if it is missing, with the icon from
        // setInitMaker or the downloaded image.
        if (mMarkerEnd == null) {
            MyMarkerOptions ooB = new MyMarkerOptions().
                    position(point).icon(mCarDescriptor);
            mMarkerEnd = mMap.addMarker(ooB);
            Bundle bundle = new Bundle();
            bundle.putInt("marker", 2);
            if (mMarkerEnd == null) {
                return;
            }
            mMarkerEnd.setExtraInfo(bundle);
        } else {
            mMarkerEnd.setPosition(point);
        }
        mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
        mMarkerEnd.setRotation(direction);
        // 车移出屏幕时地图跟随
        if (mMap.getProjection().mProjection != null) {
            // When the car leaves the visible map, the camera pans to it without changing zoom;
            // this check is skipped while there is no projection.
            Point p = mMap.getProjection().toScreenLocation(point);
            if (isOutScreen(p)) {
                MyCameraUpdate u = new MyCameraUpdate().newLatLng(point);
                mMap.animateCamera(u);
            }
        }

    }

    /**
     * 判断点是否在屏幕外
     */
    private boolean isOutScreen(Point point) {
        // A point is off screen when it lies outside the map view's width and height, measured in
        // pixels from the top-left corner.
        View mMapView = mMap.mMapView;
        return point.x < 0 || point.y < 0 ||
                point.x > mMapView.getWidth() ||
                point.y > mMapView.getHeight();
    }

    /**
     * 按照两点之间的距离生成平滑的轨迹
     */
    private List<MyLatLng> addPoints(List<Track> vLatLng) {
        // Each pair of fixes gives interpolated points tagged with the index of the first fix, so
        // each step can look up that fix's speed, direction and time.
        List<MyLatLng> mPoints = new ArrayList<>();
        for (int i = 0; i < vLatLng.size() - 1; ) {
            final Track mTrackF = vLatLng.get(i);
            // The pre-increment both advances the loop and picks the second fix of the pair; after
            // it, i-1 is the first fix's index.
            final Track mTrackE = vLatLng.get(++i);
            MyLatLng mStartPoint = new MyLatLng(mTrackF.lat, mTrackF.lng);
            mStartPoint = mStartPoint.gpsConversion(mStartPoint);
            MyLatLng mEndPoint = new MyLatLng(mTrackE.lat, mTrackE.lng);
            mEndPoint = mEndPoint.gpsConversion(mEndPoint);
            mPoints.addAll(MoveSpeed.calcContinuityPoint(mStartPoint,
                    mEndPoint, DISTANCE, i-1));
        }

        // The final fix is added with its own index so the car stops exactly on it. A single-fix
        // list yields only this point.
        MyLatLng mPoint = vLatLng.get(vLatLng.size() - 1).myLatLng();
        mPoint = mPoint.gpsConversion(mPoint);

        mPoints.add(mPoint.setTrackIndex(vLatLng.size() - 1));
        return mPoints;
    }

    /**
     * 查看设备的前后车辆，并控制前后车辆的显示隐藏
     */
    private void controlChangeButton() {
        // The previous button is hidden on the first device and the next button on the last. With
        // one device, both are hidden.
        if (mShowDevice == 0) {
            mBeforeDevice.setVisibility(View.INVISIBLE);
        } else {
            mBeforeDevice.setVisibility(View.VISIBLE);
        }
        if (mShowDevice == (mAllDevices.size() - 1)) {
            mNextDevice.setVisibility(View.INVISIBLE);
        } else {
            mNextDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetAddress(String address) {
        // Only a non-empty address cancels the timeout; an empty one shows the no-address text
        // now, and the timeout later shows it again.
        if (!TextUtils.isEmpty(address)) {
            mHandler.removeMessages(ADDRESS_NO_RESPOND);
        }
        address = address.isEmpty() ? getString(R.string.main_device_null_addr) : address;
        setTextOrEmpty(mAddr, address);
    }

    @Override
    public void onPause() {
        // Tracked so the panorama error toast is shown only while the screen is in the foreground.
        isPause = true;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Set before cleanup, so an image that finishes loading during teardown is ignored.
        isDestrpy = true;
        cancelTrack();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Panorama load events are handled on this handler's looper. An error unchecks the control,
     * hides the view and sets isErroPanoramaOpen so the choice is kept on for the next device.
     */
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN:
                    break;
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
            }
        }
    };
    /**
     * Set by a panorama load error and cleared by a successful load; cancelTrack reads it to
     * decide what to save.
     */
    private boolean isErroPanoramaOpen = false;

    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    @Override
    public void onSilideBottomPanel(boolean isShowing) {
        // The first child of the title strip shows whether the placeholder view is present.
        Object mTag = mTitleView.getChildAt(0).getTag();
        if (isShowing) {
            if (mTag != null && mTag.equals(TAG_EMPT)) {
                mTitleView.removeView(mEmptView);
            }
            // The switch buttons work only while the panel is open and there is more than one
            // device.
            if (mAllDevices.size() > 1) {
                mBeforeFl.setEnabled(true);
                mNextFl.setEnabled(true);
                controlChangeButton();
            } else {
                mBeforeDevice.setVisibility(View.INVISIBLE);
                mNextDevice.setVisibility(View.INVISIBLE);
                mBeforeFl.setEnabled(false);
                mNextFl.setEnabled(false);
            }
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            if (mAddr.getText().toString().isEmpty())
                mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        } else {
            mBeforeDevice.setVisibility(View.INVISIBLE);
            mNextDevice.setVisibility(View.INVISIBLE);
            mBeforeFl.setEnabled(false);
            mNextFl.setEnabled(false);
            mTvDetail.setTextColor(Color.parseColor("#000000"));
            // The placeholder view is created once and reused, tagged so the open branch can
            // recognise it.
            if (mEmptView == null) {
                mEmptView = new View(this);
                mEmptView.setTag(TAG_EMPT);
            }
            if (mTag == null || !mTag.equals(TAG_EMPT)) {
                Constant.MAP_TYPE.equalsIgnoreCase("baidu");
            }
        }
    }

    private View mEmptView;

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    @OnClick(value = {R.id.device_track_share_layout, R.id.device_track_share_foot_before_car, R.id.device_track_share_foot_before_next, R.id.device_track_share_foot_arrow_down})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.device_track_share_foot_before_car:
                // Switching devices first resets the current track, then loads the neighbour's
                // flags and starts its last-location request; at the list ends nothing changes.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mIsChangeCar = true;
                    cancelTrack();
                    // The index is changed only inside the bounds check, so it stays within
                    // mAllDevices.
                    Device mDevice = mAllDevices.get(--mShowDevice);
                    mImei = mDevice.imei;
                    mDeviceName = mDevice.getVehicleName();
                    mActivationFlag = mDevice.activationFlag;
                    mExpireFlag = mDevice.expireFlag;
                    currentName = mDevice.vehicleName;
                    refreshPartOfBottom();
                    getLastLocation();
                }
                controlChangeButton();
                mBottomPanel.hidePanel();
                break;
            case R.id.device_track_share_foot_before_next:
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mIsChangeCar = true;
                    cancelTrack();
                    Device mDeviceB = mAllDevices.get(++mShowDevice);
                    mImei = mDeviceB.imei;
                    mDeviceName = mDeviceB.getVehicleName();
                    mActivationFlag = mDeviceB.activationFlag;
                    mExpireFlag = mDeviceB.expireFlag;
                    currentName = mDeviceB.vehicleName;

                    refreshPartOfBottom();
                    getLastLocation();
                }
                controlChangeButton();
                mBottomPanel.hidePanel();
                break;
            case R.id.device_track_share_layout:
                // Every new share starts at the shortest duration until the duration dialog
                // returns another choice.
                mValidhour = 1;
                mShareHelper.showShareWindow(null, mBottomPanel);
                break;
        }
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> data) {
        // Sends the result code for the platform that finished sharing to the share handler.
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
        // The error text travels in msg.obj; the handler shows only the generic failure toast.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);

    }

    /**
     * 显示底部面板下拉标题时调用
     *
     * @param titleHeight 标线高度
     */
    @Override
    public void onSlidBottomPanelTitleShow(int titleHeight) {

        // While the panorama is visible, its own layout owns the padding, so this one does
        // nothing.
        if (mPanoramaView.getVisibility() == View.VISIBLE) {//当全景视图显示时，底部面板标题隐藏时全景视图是全屏的
            return;
        }

        // If the panel title would cover part of the controls, the bottom padding becomes map
        // height minus the controls' height. Otherwise it is the title height plus 10. For
        // example, map 800, controls 600 and title 300: 500 < 600, so the padding is 200.
        int childHeight = mMapControlView.getChildViewTotalHeight();
        int mapHeight = mMapControlView.getMeasuredHeight();
        //底部padding
        int bottom = mapHeight - childHeight;

        if (mapHeight - titleHeight < childHeight) {//地图的一部分(childHeight)被弹出面板遮住
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, bottom);
        } else {//地图的一部分(childHeight)未被弹出面板遮住
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, titleHeight + 10);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {

    }

    @Override
    public void onConfirmShare() {
        // The validity is sent as a string; the reply builds shareUrl in onEventMainThread.
        mSProxy.Method("GetDeviceinfoDes", mImei, "" + mValidhour);
    }

    /**
     * Share link from the last successful share reply; onSystemShare adds it to the shared text.
     */
    private String shareUrl;

    @Override
    public void onSystemShare() {
        // Sends a plain-text share through the system chooser: a short lead-in followed by the
        // share link.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_position));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.point_me_my_position) + shareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.my_share)));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open share window first and leaves the activity only when no window is
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked makes the panorama fill the screen and hides the map controls and both bottom
        // views.
        this.isPanoramaFullScreen = isChecked;
        if (isChecked) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
            mPanoramaView.setLayoutParams(lp);
            bottomParent.setVisibility(View.GONE);
            mBottomPanel.setVisibility(View.GONE);
            mMapControlView.setVisibility(View.GONE);
        } else {
            bottomParent.setVisibility(View.VISIBLE);
            mBottomPanel.setVisibility(View.VISIBLE);
            mMapControlView.setVisibility(View.VISIBLE);
            // Unchecked gives the panorama back its top band: the control view's top padding minus
            // the 6 px margin. With the panorama open that padding is a third of the map height
            // plus 6, as set in rePaddingMapControlView.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, mMapControlView.getPaddingTop() - 6);
            mPanoramaView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }
    /**
     * Last-location fix waiting to be added to the front of the first track batch; null once used
     * or before any location arrives.
     */
    private Track mStartTrack;
}
