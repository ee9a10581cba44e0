/*
 * Replays one recorded trip segment of a device on a map, with a seek bar and a play toggle.
 * onCreate reads the intent extras and picks the OBD or the plain layout. It then asks mSProxy for
 * the track, plus a trip summary for OBD devices, and lists the installed map apps for navigation.
 * Replies arrive through EventBus in onEventMainThread, and drawTracks turns the track into
 * interpolated points on a worker thread and sets MAX. Message 1 on mHandler draws the route and
 * the start and end markers once both the map and the points are ready. From then on, seek-bar
 * progress 1..MAX drives update, and message 0 advances the progress while playing.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.OBDBottomPannal;
import com.fennovel.app.entitys.OBDLatlng;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.uiview.UIButton;

/**
 * 设备轨迹回放页面
 */
public class DeviceCheckActivity extends BaseActivity implements OnMapReadyCallback,
        SlideBottomPanel.OnSilideBottomPanelListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner {
    /**
     * Its title height, minus the play button height, becomes the map's bottom padding when
     * message 1 draws the route.
     */
    SlideBottomPanel mBottomPanel;
    CheckBox mArrow;

    CheckBox mPlay;
    SeekBar mTrackBar;
    TextView mSpeedLevl;

    TextView mAddr1;
    TextView mAddr2;
    TextView mDate1;
    TextView mDate2;
    TextView mTrackHint; //底部提示
    TextView mNameHint;
    TextView mShowOrhideTrack;  //显示隐藏设备轨迹
    TextView mAllDistance;
    TextView mDeviceSpeed;
    TextView mShowDate;
    UIButton mReplayButton;
    MapControlView mMapControlView;
    TextView mTextDate;
    TextView mTextSpeed;
    TextView mTextViewAcc;
    View mBgView;

    private Map mMap;
    private View mMapView;
    private BitmapDescriptor mDescriptor;
    private String mIcon;
    private TextView mObdBottomInfo1;
    private TextView mObdBottomInfo2;
    private TextView mObdBottomInfo3;
    private TextView mObdBottomInfo4;
    private TextView mObdBottomInfo5;
    private TextView mObdBottomInfo6;
    private TextView mObdBottomInfo7;
    private TextView mObdBottomInfo8;
    private TextView mObdScoreView;

    private MyLatLng mStartLatlng;
    private MyLatLng mEndLatlng;

    private MyBitmapDescriptor mAcce = new MyBitmapDescriptor(R.drawable.jijia_marker_icon);
    private MyBitmapDescriptor mDcce = new MyBitmapDescriptor(R.drawable.jijian_marker_icon);
    private MyBitmapDescriptor mStart;
    private MyBitmapDescriptor mEnd;
    private MyBitmapDescriptor mCar;
    private MyPolyline mLineOverlay2;
    private MyPolyline mLineOverlay;

    /**
     * Cycled 1→2→3→1 by the progress_tv click; each playback tick advances 1 step at speed 1,
     * otherwise mSpeed squared, so 4 at speed 2 and 9 at speed 3.
     */
    int mSpeed = 1;            //播放速度
    private boolean mIsplay;   //是否播放中
    /**
     * Set in onPause and cleared in onResume; while true, onEventMainThread only closes the dialog
     * and drops the event.
     */
    private boolean isPuse = false;
    /**
     * Set by onMapReady; drawTracks reads it to decide whether it or onMapReady should send
     * message 1.
     */
    private boolean mIsMapInit;
    private boolean isFirst = true;
    /**
     * Passed to MoveSpeed.calcContinuityPoint as the distance argument for every consecutive pair
     * of track points.
     */
    private static final double DISTANCE = 0.0001;

    private String mStartTime = "";
    private String mEndTime = "";
    private String mImei = "";
    private String mDeviceName = "";
    private Segment mSegment;

    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyMarker mMarkerCar;
    private int mMarkerHeight;

    private final int MIN = 1;
    /**
     * Size of mPoints once drawTracks finishes, and the seek bar maximum; while it is 0,
     * onMapReady treats the points as not ready yet.
     */
    private int MAX = 0;
    /**
     * Delay in milliseconds between playback ticks (message 0).
     */
    private int mTime = 80;
    /**
     * Raw track returned by TrackByTime; it is replaced only by a non-empty successful reply.
     */
    private List<Track> mTracks = new ArrayList<>();
    /**
     * Interpolated, converted points in drive order; progress p shows mPoints.get(p - 1), and each
     * point carries the index of the mTracks entry it came from.
     */
    private List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * One converted point per track entry, used only for the full-route polyline.
     */
    private List<MyLatLng> mPointsLine = new ArrayList<>();
    private List<MyMarker> mMarkers = new ArrayList<>();
    private boolean isOBD = false;   //是否是OBD设备
    /**
     * Handles message 0 (playback tick), 1 (draw the route and the start and end markers) and 2
     * (too few points); the drawTracks worker thread hands its results over through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 播放中按当前速度推进进度
                    if (mIsplay) {
                        if (isFinishing()) {
                            return;
                        }
                        // Example: progress 10 at speed 3 becomes 19. The seek bar clamps the
                        // value at MAX, where onProgressChanged unchecks play; that clears
                        // mIsplay, so the tick queued below then does nothing.
                        mTrackBar.setProgress(mTrackBar.getProgress() + (mSpeed > 1 ? mSpeed * mSpeed : 1));
                        sendEmptyMessageDelayed(0, mTime);
                    }
                    break;
                case 1: {
                    // 轨迹点准备完成，绘制轨迹及起终点
                    mTrackBar.setMax(MAX);
                    mBgView.setPadding(0, 0, 0, (int) mBottomPanel.getTitleHeight() - mPlay.getHeight());
                    // Draws the full route from mPointsLine before the view is fitted to it.
                    showTraceLine(true);
                    setAllinVisibleRange();
                    MyMarkerOptions startOption = new MyMarkerOptions().position(mPoints.get(0)).icon(mStart);
                    mMarkerStart = mMap.addMarker(startOption);
                    // showInfoWindow reads these extras; with isStopPoint false it shows only the
                    // GPS time and hides the end and duration rows.
                    Bundle startInfo = new Bundle();
                    Track startTrack = mTracks.get(0);
                    startInfo.putBoolean("isStopPoint", false);
                    startInfo.putString("gpsTime", startTrack.gpsTime);
                    startInfo.putDouble("lat", startTrack.lat);
                    startInfo.putDouble("lng", startTrack.lng);
                    mMarkerStart.setExtraInfo(startInfo);
                    MyMarkerOptions endOption = new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(mEnd);
                    mMarkerEnd = mMap.addMarker(endOption);
                    Track endTrack = mTracks.get(mTracks.size() - 1);
                    Bundle endInfo = new Bundle();
                    endInfo.putBoolean("isStopPoint", false);
                    endInfo.putString("gpsTime", endTrack.gpsTime);
                    endInfo.putDouble("lat", endTrack.lat);
                    endInfo.putDouble("lng", endTrack.lng);
                    mMarkerEnd.setExtraInfo(endInfo);
                    // Play stays disabled (see initView) until the route and the markers exist.
                    mPlay.setEnabled(true);
                    break;
                }
                case 2:
                    showToast(getString(R.string.device_trace_less_two_points));
                    break;
            }
        }
    };
    private int mTrackColor;
    private List<OBDLatlng> mRapidAccelList = new ArrayList<>();    //急加速点
    private List<OBDLatlng> mRapidDecelList = new ArrayList<>();    //急刹车点
    private String score = "";
    private ArrayList<MapAppBean> mDatas = new ArrayList<>();
    private String vehicleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are read first because isOBD chooses the layout and findView looks up the
        // matching views.
        isOBD = getIntent().getBooleanExtra("isobd",false);
        score = getIntent().getStringExtra("score");
        vehicleName = getIntent().getStringExtra("devicename");
        if(isOBD) {
            setContentView(R.layout.device_check_obd_activity);
        }else {
            setContentView(R.layout.device_check_activity);
        }
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread to receive the TrackByTime and GetTravelInfoByTime replies;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        findView();
        mIcon = getIntent().getStringExtra("icon");
        mMap = new Map();
        // Embeds the map into the R.id.map container; onMapReady fires later through the callback
        // set next.
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // Order matters: findView must run before initDatas, because refreshBottomData writes into
        // the views it looks up.
        getIntentDatas();
        initDatas();
        initView();
    }

    /**
     * The two layouts hold different views, so the fields for the other mode stay null; later code
     * guards them with isOBD or null checks.
     */
    private void findView() {
        mBottomPanel = (SlideBottomPanel) findViewById(R.id.device_track_share_slideView);
        mArrow = (CheckBox) findViewById(R.id.device_track_share_foot_arrow_down);
        mPlay = (CheckBox) findViewById(R.id.play);
        mTrackBar = (SeekBar) findViewById(R.id.playback_sb);
        mSpeedLevl = (TextView) findViewById(R.id.progress_tv);
        mAddr1 = (TextView) findViewById(R.id.device_segment_addr1);
        mAddr2 = (TextView) findViewById(R.id.device_segment_addr2);
        mDate1 = (TextView) findViewById(R.id.device_segment_date1);
        mDate2 = (TextView) findViewById(R.id.device_segment_date2);
        mMapControlView =  (MapControlView) findViewById(R.id.control_view);
        mBgView =  findViewById(R.id.map_and_panorama);
        if(isOBD) {
            mObdBottomInfo1 = ((TextView)findViewById(R.id.obd_bottom_info1));
            mObdBottomInfo2 = ((TextView)findViewById(R.id.obd_bottom_info2));
            mObdBottomInfo3 = ((TextView)findViewById(R.id.obd_bottom_info3));
            mObdBottomInfo4 = ((TextView)findViewById(R.id.obd_bottom_info4));
            mObdBottomInfo5 = ((TextView)findViewById(R.id.obd_bottom_info5));
            mObdBottomInfo6 = ((TextView)findViewById(R.id.obd_bottom_info6));
            mObdBottomInfo7 = ((TextView)findViewById(R.id.obd_bottom_info7));
            mObdBottomInfo8 = ((TextView)findViewById(R.id.obd_bottom_info8));
            mObdScoreView = ((TextView)findViewById(R.id.obd_score_view));

            // Placeholder values of "0" shown until the GetTravelInfoByTime reply fills in real
            // figures.
            mObdBottomInfo1.setText(getSpannableString(getString(R.string.common_distance),"0",""));
            mObdBottomInfo2.setText(getSpannableString(mLanguageUtil.getString("pingjunshisu"),"0","km/h"));
            mObdBottomInfo3.setText(getSpannableString(mLanguageUtil.getString("zuigaoshisu "),"0","km/h"));
            mObdBottomInfo4.setText(getSpannableString(mLanguageUtil.getString("yohao"),"0",""));
            mObdBottomInfo5.setText(getSpannableString(mLanguageUtil.getString("jijia"),"0",""));
            mObdBottomInfo6.setText(getSpannableString(mLanguageUtil.getString("jijian"),"0",""));
            mObdBottomInfo7.setText(getSpannableString(mLanguageUtil.getString("daisushijian"),"0",mLanguageUtil.getString("common_minute")));
            mObdBottomInfo8.setText(getSpannableString(mLanguageUtil.getString("recheshijian"),"0",mLanguageUtil.getString("common_minute")));
        }else {
            mTrackHint = (TextView) findViewById(R.id.track_hint);
            mNameHint = (TextView) findViewById(R.id.track_hint_device_name);
            mShowOrhideTrack = (TextView) findViewById(R.id.device_show_or_hide_track);
            mAllDistance = (TextView) findViewById(R.id.main_home_foot_acc_status);
            mDeviceSpeed = (TextView) findViewById(R.id.main_home_foot_device_speed);
            mShowDate = (TextView) findViewById(R.id.main_home_foot_communicate_time);
            mReplayButton = (UIButton) findViewById(R.id.main_home_foot_orbit);
            mTextViewAcc = (TextView) findViewById(R.id.main_home_foot_acc);
            mTextSpeed = (TextView) findViewById(R.id.tv_speed);
            mTextDate = (TextView) findViewById(R.id.main_home_foot_see_addr);

            mTextDate.setText(mLanguageUtil.getString("misc_wheeldate_date"));
            mTextSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
            mTextViewAcc.setText(mLanguageUtil.getString("main_device_detail_distance"));
            mReplayButton.setText(mLanguageUtil.getString("device_trace_play_text"));
            mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
            mTrackHint.setEnabled(false);
        }

    }
    /**
     * Builds a label line followed by value and unit, and colours everything from the newline
     * onward black. Example: ("Distance", "12.5", "km") gives "Distance\n12.5km", with the span
     * starting at index 8, the newline.
     */
    private CharSequence getSpannableString(String leftValue,String centerValue,String rightValue){
        Spannable spannable = new SpannableString(leftValue+"\n" + centerValue +rightValue);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), leftValue.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    //初始化数据
    private void initDatas() {
        // The whole load depends on the "segment" extra; without it no request is sent and the
        // bottom panel is not filled.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mSegment = (Segment) getIntent().getExtras().getSerializable("segment");
        if (mSegment != null) {
            mStartTime = mSegment.startTime;
            mEndTime = mSegment.endTime;
            if(isOBD){
                // OBD only: requests the trip summary (distance, speeds, fuel, hard acceleration
                // and braking points) for the same time window.
                mSProxy.Method("GetTravelInfoByTime", mImei,mStartTime,mEndTime);
            }
            getTrackByTime();
            // Fills the panel from the segment at once, without waiting for the track reply.
            refreshBottomData();

        }
    }
    //地图导航数据
    private void getIntentDatas() {
        // Builds mDatas, the list of installed navigation apps in the order Google, Baidu, Gaode,
        // Tencent, with ids 3, 1, 2, 4. Google is listed only when Constant.MAP_TYPE is "google".
        // The list is handed to BaiduNavigationActivity as map_type_list.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") &&isAvilible(this, "com.google.android.apps.maps")) {//google地图
            MapAppBean bean = new MapAppBean();
            bean.name = mLanguageUtil.getString("navagation_google_map");
            bean.drawable = R.drawable.navigation_google_map_icon;
            bean.id = 3;
            mDatas.add(bean);
        }
        if ( isAvilible(this, "com.baidu.BaiduMap")) {//百度地图
            MapAppBean bean = new MapAppBean();
            bean.name = mLanguageUtil.getString("navagation_baidu_map");
            bean.drawable = R.drawable.baidu_map_icon;
            bean.id = 1;
            mDatas.add(bean);
        }
        if (isAvilible(this, "com.autonavi.minimap")) {//高德地图
            MapAppBean bean = new MapAppBean();
            bean.name = mLanguageUtil.getString("navagation_gaode_map");
            bean.drawable = R.drawable.gaode_map_icon;
            bean.id = 2;
            mDatas.add(bean);
        }
        if (isAvilible(this, "com.tencent.map")) {//腾讯地图
            MapAppBean bean = new MapAppBean();
            bean.name = mLanguageUtil.getString("navagation_tenxun_map");
            bean.drawable = R.drawable.tencent_map_icon;
            bean.id = 4;
            mDatas.add(bean);
        }
    }

    /**
     * Scans every installed package on each call, so getIntentDatas runs up to four full scans; a
     * null package list yields false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /**
     * Fits the camera to all interpolated points, then calls zoomOut on the map 500 ms later.
     */
    private void setAllinVisibleRange() {
        if (mPoints.size() > 0) {
            if (!mMap.isNull()) {
                MapUtil.setLatLngBounds(mPoints, mMap, true);
            }
        }
        isFirst = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMap.zoomOut();
            }
        }, 500);
    }

    /**
     * Shows a toast and stops when the network state is 0; it returns silently when the imei or
     * either time is empty. The loading dialog is closed in onEventMainThread.
     */
    private void getTrackByTime() {
        if(Functions.getNetworkState(this) == 0){
            showToast(getString(R.string.protocol_network_none));
            return;
        }
        if (mImei.isEmpty() || mStartTime.isEmpty() || mEndTime.isEmpty()) {
            return;
        }
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        // The reply comes back asynchronously as an EventBus event flagged with the success or
        // failure flag for "TrackByTime".
        mSProxy.Method("TrackByTime", mImei, mStartTime, mEndTime);
    }

    private void initView() {
        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
        if (mNameHint != null) {
            // Falls back to the imei when no device name was passed.
            mNameHint.setText(mDeviceName ==null ? mImei :mDeviceName);
        }
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        // Enabled only after a non-empty track arrives in onEventMainThread.
        mTrackBar.setEnabled(false);
        mTrackBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Ignores progress that has no point yet, for example before drawTracks has filled
                // mPoints. Progress 0 is pushed to 1, which re-enters this callback with a valid
                // value.
                if (isFinishing() || (progress - 1) >= mPoints.size() || mMap == null) {
                    return;
                }
                if(progress < 1){
                    arg0.setProgress(1);
                    return;
                }
                // Reaching the end stops the tick loop and unchecks play, which also clears
                // mIsplay.
                if (progress == MAX) {
                    mHandler.removeMessages(0);
                    mPlay.setChecked(false);
                }

                // Maps the interpolated point back to its source track entry for speed, time and
                // direction.
                int index = mPoints.get(progress - 1).getTrackIndex();
                Track track = mTracks.get(index);
                //起点和终点的速度设为0
                if(progress == 1 || progress == MAX){
                    track.gpsSpeed = 0;
                }
                if(!isOBD){
                    mDeviceSpeed.setVisibility(View.VISIBLE);
                    mDeviceSpeed.setText(track.getSpeed());
                    mShowDate.setText(track.gpsTime);
                }
                // Moves the car marker and extends the travelled line to this progress.
                update(progress, track.direction);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        mPlay.setEnabled(false);
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The handler's case 0 reads this flag on each tick, so unchecking play also ends
                // the loop.
                mIsplay = isChecked;
                if (isChecked) {
                    // Starting from the first point hides the full route and drops the travelled
                    // line, so update redraws it from scratch.
                    if (mTrackBar.getProgress() == 1) {
                        showTraceLine(false);
                        if (mLineOverlay2 != null) {
                            mLineOverlay2.remove();
                            mLineOverlay2 = null;
                        }
                    }
                    // At the start or at the end, the camera jumps to the first point at two
                    // levels below the maximum zoom.
                    if (mTrackBar.getProgress() == 1||mTrackBar.getProgress() == MAX) {
                        MyLatLng position = mPoints.get(0);
                        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(position, mMap.getMaxZoomLevel() - 2));
                    }
                    // Playing from the end rewinds to the first point.
                    if (mTrackBar.getProgress() == MAX) {
                        mTrackBar.setProgress(1);
                    }
                    // Starts the tick loop handled by case 0 of mHandler.
                    sendMessage(mHandler, 0);
                } else {
                    mHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * progress is 1-based, where 1 is mPoints.get(0). The first call creates the car marker at
     * that point. Later calls move and rotate the marker and grow the travelled polyline over
     * points 0..progress-1. In every case the camera recentres when the point is off screen.
     */
    public void update(int progress, int direction) {
        MyLatLng oldData = mPoints.get(progress - 1);
        if (mMarkerCar == null) {
            // Example: icon "car" on a screen wider than 720 px gives ICON_HOST +
            // "new_car_online_3.png"; an empty icon uses "mtc" and narrower screens use "_2.png".
            StringBuffer buffer = new StringBuffer(Constant.ICON_HOST).append("new_")
                    .append(TextUtils.isEmpty(mIcon) ? "mtc" : mIcon).append("_online");
            if (GlobalData.mScreenWidth > 720) {
                buffer.append("_3.png");
            } else {
                buffer.append("_2.png");
            }
            //采用自定义图片
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View markerView = inflater.inflate(R.layout.view_track_marker, null);
            final ImageView markerImage = (ImageView) markerView.findViewById(R.id.view_track_img);
            // The inflated view serves as the icon until the remote image loads; the marker is
            // anchored at its centre so the rotation turns around the point.
            mCar = new MyBitmapDescriptor(markerView);
            MyMarkerOptions option = new MyMarkerOptions().position(oldData).icon(mCar);
            mMarkerCar = (MyMarker) mMap.addMarker(option);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
            getImageLoaderHelper().loadImage(buffer.toString(), markerImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    markerImage.setImageBitmap(loadedImage);
                    // Stored as the vertical offset for info windows; it stays 0 until an image
                    // has loaded, and a failed load leaves it unchanged.
                    mMarkerHeight = loadedImage.getHeight();
                    // The descriptor is rebuilt from the view so the marker picks up the bitmap
                    // that was just set.
                    mCar = new MyBitmapDescriptor(markerView);
                    mMarkerCar.setIcon(mCar);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else {
            mMarkerCar.setPosition(oldData);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
            mMarkerCar.setRotation(direction);
            // A polyline needs at least two points, so nothing is drawn while progress is 1.
            final List<MyLatLng> points = mPoints.subList(0, progress);
            if (points != null && points.size() > 1) {
                if (mLineOverlay2 == null) {
                    MyPolylineOptions overlay = new MyPolylineOptions()
                            .width(8.0f)
                            .color(mTrackColor)
                            .addAll(points);
                    mLineOverlay2 = (MyPolyline) mMap.addPolyline(overlay);
                } else{
                    mLineOverlay2.setPoints(points);
                }
            }
        }
        // The projection can be null before the map has been laid out; the camera pans only when
        // the point has left the visible view.
        if (mMap.getProjection().mProjection != null) {
            if (isOutScreen(mMap.getProjection().toScreenLocation(oldData))) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(oldData));
                log("-------oooo");
            }
        }

    }

    /**
     * Compares screen coordinates against the map view's own width and height; points on the edge
     * count as inside.
     */
    private boolean isOutScreen(Point point) {
        View view = mMap.mMapView;
        return point.x < 0 || point.y < 0 || point.x > view.getWidth() || point.y > view.getHeight();
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("device_trace_display_track"));
        mNavigation.setShowBackButton(false);
    }

    /**
     * Caps the maximum zoom at 4 levels below the map's own maximum. Whichever of map readiness
     * and point preparation finishes second sends message 1: here when MAX is already set,
     * otherwise in drawTracks.
     */
    @Override
    public void onMapReady() {
        mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 4, mMap.getMinZoomLevel());
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.location(GlobalData.getLatLng());
        if(MAX!=0){
            mTrackBar.setProgress(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);

        }
        mIsMapInit = true;
        // Message 1 reads mStart and mEnd; they are set after it is queued, but that message is
        // delivered no earlier than one second later.
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            // Returns false after showing the custom window, leaving the event to the map's
            // default click handling.
            @Override
            public boolean onMarkerClick(MyMarker arg0) {
                showInfoWindow(arg0);
                return false;
            }
        });
    }

    /**
     * Builds the popup from the marker's extras. Stop points need "start", "end" and "dur", with
     * dur in seconds and passed to secToTime. Other points show "gpsTime" only. Markers without
     * extras, such as the OBD event markers, and stop points missing a field get showWindowInfo
     * with a null view.
     */
    private void showInfoWindow(final MyMarker marker) {
        View view = getLayout(R.layout.common_info_window2);
        TextView deviceName = (TextView) view.findViewById(R.id.common_gt_tv);
        ImageView goTo = (ImageView) view.findViewById(R.id.trace_nav_icon);
        TextView startTime = (TextView) view.findViewById(R.id.start_time);
        TextView endTime = (TextView) view.findViewById(R.id.end_time);
        TextView saveTime = (TextView) view.findViewById(R.id.save_time);
        final TextView stopaddress = (TextView) view.findViewById(R.id.stop_address);

        Bundle data = marker.getExtraInfo();
        if (data == null) {
            mMap.showWindowInfo(marker.mMyLatLng, null, 0);
            return;
        }

        double lat = data.getDouble("lat");
        double lng = data.getDouble("lng");
        String start;
        String end;
        String time;
        String startLabel;
        boolean isStopPoint = data.getBoolean("isStopPoint");
        if (isStopPoint) {
            start = data.getString("start");
            end = data.getString("end");
            String duration = data.getString("dur");
            if (start == null || end == null || duration == null) {
                mMap.showWindowInfo(marker.mMyLatLng, null, 0);
                return;
            }
            startLabel = mLanguageUtil.getString("common_start_time_text");
            time = Functions.secToTime(Integer.parseInt(duration), this);
            endTime.setVisibility(View.VISIBLE);
            saveTime.setVisibility(View.VISIBLE);
        } else {
            startLabel = mLanguageUtil.getString("device_condition_time");
            start = data.getString("gpsTime");
            endTime.setVisibility(View.GONE);
            saveTime.setVisibility(View.GONE);
            time = null;
            end = null;
        }
        stopaddress.setText(LanguageUtil.getInstance().getString("common_address_text"));

        deviceName.setText(mDeviceName);
        startTime.setText(startLabel + "：" + start);
        // For non-stop points, end and time are null, but these rows were set to GONE above.
        endTime.setText(mLanguageUtil.getString("common_ends_time_text") + "：" + end);
        saveTime.setText(mLanguageUtil.getString("common_duration_text") + "：" + time);
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The route runs from the phone's location, taken from GlobalData, to the marker's
                // position converted by convertBaiduToGPS.
                mStartLatlng = GlobalData.getLatLng();
                mEndLatlng = marker.mMyLatLng.convertBaiduToGPS(marker.mMyLatLng);
                mMap.initNavigation(DeviceCheckActivity.this, new OnMyNaviInitListener() {
                    @Override
                    public void initSuccess() {
                        mMap.initSetting("YOUR_APP_ID");
                    }

                    @Override
                    public void initStart() {

                    }

                    @Override
                    public void initFailed() {

                    }

                    @Override
                    public void onAuthResult(int status, String msg) {

                    }

                }, new OnJumpToNavigatorListener() {
                    @Override
                    public void onJumpToNavigator() {
                        closeProgressDialog();
                        mMap.hideInfoWindow();
                        // Hands the destination, the imei, the start location and the installed
                        // map apps to BaiduNavigationActivity.
                        Intent intent = new Intent(DeviceCheckActivity.this, BaiduNavigationActivity.class);
                        //百度地图导航
                        Bundle bundle = new Bundle();
                        bundle.putString("imei", mImei);
                        bundle.putDouble("lat", mEndLatlng.latitude);
                        bundle.putDouble("lng", mEndLatlng.longitude);
                        bundle.putSerializable("map_type_list", mDatas);
                        bundle.putParcelable("start_location", mStartLatlng.mLatLng);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onRoutePlanFailed() {
                        LogUtil.e("lun", "算路失败");
                        mMap.hideInfoWindow();
                        closeProgressDialog();
                        showToast(mLanguageUtil.getString("device_check_failed"));


                    }
                });
                // The reachability check runs after initNavigation is called; route planning runs
                // only when both ends exist and isNaviInited is true at this point.
                if (!OkHttp3Utils.isNetworkReachable(DeviceCheckActivity.this)) {
                    showToast(getString(R.string.protocol_network_none));
                    return;
                }
                if (mStartLatlng != null && mEndLatlng != null && mMap.isNaviInited()) {
                    showProgressDialog(mLanguageUtil.getString("navagation_go_to_navigation"));
                    mMap.routeplanToNavi(DeviceCheckActivity.this, mStartLatlng, mEndLatlng);
                }

            }
        });

        MyLatLng gps = new MyLatLng(lat, lng);
        // The address arrives through a callback and is posted to mHandler so the TextView is
        // updated on the main thread.
        Map.getAddress(this, gps.gpsConversion(gps), new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String pAddress) {
                final String address = pAddress;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopaddress.setText(LanguageUtil.getInstance().getString("common_address_text")+address);
                    }
                });

            }
        });
        // The negative marker height lifts the window above the car icon; it is 0 until the icon
        // image has loaded.
        mMap.showWindowInfo(marker.mMyLatLng, view, -mMarkerHeight);
        marker.showInfoWindow();
        MapUtil.moveMapWindowCenter(mMap, marker.mMyLatLng, view, mMarkerHeight);
    }

    /**
     * EventBus delivers this on the main thread. Each flag is tested in two independent chains,
     * one for TrackByTime and one for GetTravelInfoByTime. Events that arrive while paused are
     * dropped, and their progress dialog is closed.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (isPuse || mMap.getMainMap() == null) {
            closeProgressDialog();
            return;
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = (PackageModel) eventBusModel.getData();
                // A null-record or empty reply only shows a toast; the previous track and the
                // disabled controls stay as they were.
                if (packageModel.isNullRecord || ((List<Track>) packageModel.getData()).size() <= 0) {
                    showToast(mLanguageUtil.getString("common_not_data"));
                } else {
                    // The points are computed off the main thread; drawTracks then triggers
                    // message 1 or 2.
                    mTracks = (List<Track>) packageModel.getData();
                    drawTracks();
                    mBottomPanel.showPanelTitle();
                    mTrackBar.setEnabled(true);
                }
            } else if (eventBusModel.getCode() != 0) {
                showToast(RetCode.getCodeMsg(getApplication(), eventBusModel.getCode()));
            }

        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetTravelInfoByTime"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = (PackageModel) eventBusModel.getData();
                OBDBottomPannal obdBottomPannal = (OBDBottomPannal) packageModel.getData();
                // Each event point's lat and lng are parsed with Double.valueOf and converted with
                // gpsConversion before its marker is placed.
                mRapidAccelList = obdBottomPannal.rapidAccelList;
                mRapidDecelList = obdBottomPannal.rapidDecelList;
                if (mRapidAccelList != null) {
                    for (OBDLatlng datas : mRapidAccelList) {
                        MyLatLng latll = new MyLatLng(Double.valueOf(datas.lat), Double.valueOf(datas.lng));
                        MyLatLng postion = latll.gpsConversion(latll);
                        MyMarkerOptions markerOptions = new MyMarkerOptions().position(postion).icon(mAcce);
                        mMap.addMarker(markerOptions);
                    }
                }
                if (mRapidDecelList != null) {
                    for (OBDLatlng datas : mRapidDecelList) {
                        MyLatLng latll = new MyLatLng(Double.valueOf(datas.lat), Double.valueOf(datas.lng));
                        MyLatLng postion = latll.gpsConversion(latll);
                        MyMarkerOptions markerOptions = new MyMarkerOptions().position(postion).icon(mDcce);
                        mMap.addMarker(markerOptions);
                    }
                }
                // Half-up rounding: an average speed of 45.5 shows as 46, and a fuel use of 3.456
                // shows as 3.46.
                BigDecimal bigDecimal = new BigDecimal(obdBottomPannal.totalAvgSpeed).setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigDecimal2 = new BigDecimal(obdBottomPannal.maxSpeed).setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal bigDecimal3 = new BigDecimal(obdBottomPannal.totalFuelConsumption).setScale(2, BigDecimal.ROUND_HALF_UP);
                mObdBottomInfo1.setText(getSpannableString(getString(R.string.common_distance),""+obdBottomPannal.totalMileage,"km"));
                mObdBottomInfo2.setText(getSpannableString(mLanguageUtil.getString("pingjunshisu"),""+bigDecimal,"km/h"));
                mObdBottomInfo3.setText(getSpannableString(mLanguageUtil.getString("zuigaoshisu "),""+bigDecimal2,"km/h"));
                mObdBottomInfo4.setText(getSpannableString(mLanguageUtil.getString("yohao"),""+bigDecimal3,"L"));
                mObdBottomInfo5.setText(getSpannableString(mLanguageUtil.getString("jijia"),""+obdBottomPannal.totalRapidAcceleration,""));
                mObdBottomInfo6.setText(getSpannableString(mLanguageUtil.getString("jijian"),""+obdBottomPannal.totalRapidDeceleration,""));
                mObdBottomInfo7.setText(getSpannableString(mLanguageUtil.getString("daisushijian"),Functions.secToTime1(obdBottomPannal.totalIdleTime),""));
                mObdBottomInfo8.setText(getSpannableString(mLanguageUtil.getString("recheshijian"),Functions.secToTime1(obdBottomPannal.totalHeatingTime),""));
                mObdScoreView.setText(score+"\n"+mLanguageUtil.getString("common_minute"));
            } else if (eventBusModel.getCode() != 0) {
                showToast(RetCode.getCodeMsg(getApplication(), eventBusModel.getCode()));
            }

        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetTravelInfoByTime"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }
    /**
     * Runs on a worker thread. For each consecutive pair it adds the converted first point, tagged
     * with its track index, to mPoints and to mPointsLine. The points from calcContinuityPoint
     * follow it in mPoints. The last track entry is added after the loop. Example: 3 entries with
     * 4 and 2 inserted points give mPoints of 1+4+1+2+1 = 9, mPointsLine of 3, and MAX 9.
     */
    private void drawTracks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 离散化
                for (int i = 0; i < mTracks.size() - 1; i++) {
                    Track p1 = mTracks.get(i);
                    Track p2 = mTracks.get(i + 1);
                    MyLatLng latLng = new MyLatLng(p1.lat, p1.lng);
                    latLng = latLng.gpsConversion(latLng);
                    MyLatLng end = new MyLatLng(p2.lat, p2.lng);
                    end = end.gpsConversion(end);
                    mPoints.add(latLng.setTrackIndex(i));
                    mPointsLine.add(latLng);
                    List<MyLatLng> points = MoveSpeed.calcContinuityPoint(
                            latLng, end, DISTANCE, i);
                    mPoints.addAll(points);
                }
                Track p1 = mTracks.get(mTracks.size() - 1);
                MyLatLng latLng = new MyLatLng(p1.lat, p1.lng);
                mPoints.add(latLng.gpsConversion(latLng).setTrackIndex(mTracks.size() - 1));
                mPointsLine.add(latLng.gpsConversion(latLng));
                MAX = mPoints.size();
                // With a non-empty track, this happens only for a single entry, and it ends in the
                // toast from message 2.
                if(mPoints.size()<2){
                    mHandler.sendEmptyMessage(2);
                    return;
                }

                // If the map is not ready yet, onMapReady sends message 1 because MAX is now
                // non-zero.
                if (mIsMapInit){
                    mTrackBar.setProgress(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }).start();
    }

    /**
     * Example: a segment distance of 12345 is formatted as 12.345, since the distance is divided
     * by 1000. An empty start or end address is filled by reverse geocoding the segment's own lat
     * and lng strings; the callback writes straight into the TextView.
     */
    public void refreshBottomData(){
        if(!isOBD) {
            mAllDistance.setText(String.format(mLanguageUtil.getString("check_track_all_distance"), mSegment.distance / 1000d));
            mDeviceSpeed.setVisibility(View.GONE);
            mShowDate.setText(mSegment.startTime);
            mTrackHint.setText(String.format(mLanguageUtil.getString("check_fence_playback_hint"), mSegment.startTime, mSegment.endTime));
        }
        mAddr1.setText(mSegment.startAddr);
        mAddr2.setText(mSegment.endAddr);
        mDate1.setText(mSegment.startTime);
        mDate2.setText(mSegment.endTime);

        if (mSegment.startAddr.isEmpty()) {
            MyLatLng oldData = new MyLatLng(Double.parseDouble(mSegment.startLat), Double.parseDouble(mSegment.startLng));
            Map.getAddress(this, oldData.gpsConversion(oldData), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address) {
                    mAddr1.setText(address);
                }
            });
        }
        if (mSegment.endAddr.isEmpty()) {
            MyLatLng oldData = new MyLatLng(Double.parseDouble(mSegment.endLat), Double.parseDouble(mSegment.endLng));
            Map.getAddress(this, oldData.gpsConversion(oldData), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address) {
                    mAddr2.setText(address);
                }
            });
        }
    }

    /**
     * The flag is raised before the map is paused, so EventBus replies that arrive after this
     * point are dropped.
     */
    @Override
    public void onPause() {
        isPuse = true;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        isPuse = false;
        super.onResume();
    }

    /**
     * Pending ticks and the draw message are removed before the map is destroyed, so neither
     * touches a destroyed map afterwards.
     */
    @Override
    public void onDestroy() {
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Keeps the arrow checkbox in step with the panel's open state.
     */
    @Override
    public void onSilideBottomPanel(boolean isOpen) {
        mArrow.setChecked(isOpen);
    }

    @OnClick({R.id.device_track_share_foot_arrow_down, R.id.main_home_foot_orbit, R.id.device_show_or_hide_track,R.id.progress_tv
        })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.device_show_or_hide_track:
                // Toggles only after message 1 has created the route polyline.
                if (mLineOverlay != null) {
                    boolean newState = !mLineOverlay.isVisible();
                    showTraceLine(newState);
                }
                break;
            case R.id.main_home_foot_orbit:
                if (mPoints.size() > 1) {
                    mIsplay = true;
                    // Checking play may already start a tick loop through onCheckedChanged; the
                    // removeMessages below leaves exactly one loop running from progress 1.
                    mPlay.setChecked(true);
                    MyLatLng position = mPoints.get(0);
                    mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(position, mMap.getMaxZoomLevel() - 2));
                    mTrackBar.setProgress(1);
                    mHandler.removeMessages(0);
                    sendMessage(mHandler, 0);
                }
                break;
            case R.id.progress_tv:
                switch (mSpeed){
                    case 1:
                        mSpeed = 2;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_middle"));
                        break;
                    case 2:
                        mSpeed = 3;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_fast"));
                        break;
                    case 3:
                        mSpeed = 1;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
                        break;
                }
                break;
        }
    }

    /**
     * Creates the full-route polyline from mPointsLine on first show, and afterwards only toggles
     * its visibility; the non-OBD label switches between "hide" and "display".
     */
    private void showTraceLine(boolean newState) {
        if (newState) {
            if (mLineOverlay == null) {
                MyPolylineOptions overlay = new MyPolylineOptions()
                        .width(8.0f)
                        .color(mTrackColor)
                        .addAll(mPointsLine);
                mLineOverlay = (MyPolyline) mMap.addPolyline(overlay);
            } else {
                mLineOverlay.setVisible(true);
            }
            if(!isOBD){
                mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_hdit_text"));

            }

        } else {
            if (mLineOverlay != null) {
                mLineOverlay.setVisible(false);
            }
            if(!isOBD){
                mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
            }
        }
    }

    /**
     * Sets the bottom padding to the smaller of the title height and the free space (control
     * height minus button height). Example: with a control height of 1000 and buttons of 300, a
     * title of 800 gives 700, and a title of 400 gives 400.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int height) {
        int mapControViewHeight = mMapControlView.getMeasuredHeight();
        int buttonsHeight = mMapControlView.getChildViewTotalHeight();
        int bottomPaddint = mapControViewHeight-buttonsHeight;
        if ((mapControViewHeight-height) < buttonsHeight ){
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING,bottomPaddint);
        }else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, height);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {

    }
}
