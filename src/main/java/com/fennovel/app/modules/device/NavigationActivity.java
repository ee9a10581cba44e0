/*
 * Shows a tracked device's latest reported position on an in-app map, plans a driving route to it
 * from the phone's own position, and hands the trip to an installed navigation app. onCreate
 * builds the map and starts a Handler loop that requests the device location through mSProxy every
 * 15 seconds. The EventBus reply in onEventMainThread sets mEndLatlng, starts reverse geocoding of
 * its address and redraws the route. mStartLatlng is taken from GlobalData when the map is ready.
 * The navigate button opens a popup of the map apps found by getIntentDatas, and picking one
 * launches that app with a URI built for it.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.NavigationAppAdapter;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_map_foot_layout)
public class NavigationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback, OnLocationListener {

    /**
     * What codes for mHandler: one reverse-geocodes the device position, the other polls for a new
     * device position.
     */
    private static final int GET_ADDRESS_FOR_LATLNG = 100;
    private static final int GET_DEVICE_LOCATION = 102;
    /**
     * Poll interval in milliseconds: 5 * 1000 * 3 = 15000, so the location is requested again
     * every 15 seconds while the loop runs.
     */
    public static final int GET_DEVICE_LOCATION_DELAY = 5 * 1000 * 3;
    @ViewInject(R.id.navigation_layout_bottom)
    LinearLayout mNaviLayout;
    @ViewInject(R.id.navigation_end_addr)
    TextView mAddressTv;
    @ViewInject(R.id.navigation_layout_right)
    TextView mNavigationTv;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.navigation_distance)
    TextView mDistanceTv;
    @ViewInject(R.id.popuwindow_bg)
    LinearLayout mBackGround;
    /**
     * Device identifier read from the "imei" extra; it is sent with every GetLocation request and
     * forwarded to BaiduNavigationActivity.
     */
    private String mImei = "";
    /**
     * Installed navigation apps in display order. The bean id picks the launch branch: 1 Baidu, 2
     * Gaode, 3 Google, 4 Tencent.
     */
    private ArrayList<MapAppBean> mDatas = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * Phone position, set from GlobalData in onMapReady; onClick does nothing while it is null.
     */
    private MyLatLng mStartLatlng;
    /**
     * Device position from the latest location reply, kept in raw GPS form and converted at each
     * use; null until the first valid reply.
     */
    private MyLatLng mEndLatlng;
    /**
     * While true, route planning shows a blocking progress dialog and a GetLocation failure shows
     * a toast; either route callback clears it.
     */
    private boolean isFirstPlanRout = true;
    /**
     * Makes the "no result" toast for an empty location record appear at most once, before the
     * first real result.
     */
    private boolean isFirstRequest = true;
    /**
     * Set by onPause so onResume restarts polling only after a pause, because onCreate already
     * starts the first poll itself.
     */
    private boolean isPuse = false;
    private Map mMap;
    private View mMapView;
    public static final String START_LOCATION = "start_location";
    public static final String MAP_TYPE_LIST = "map_type_list";
    private MyBitmapDescriptor mDeviceDescriptor;

    private String authinfo = null;
    private OnMyNaviInitListener onMyNaviInitListener;
    private OnJumpToNavigatorListener onJumpToNavigatorListener;

    /**
     * Request code for the fine-location permission request, matched in
     * onRequestPermissionsResult.
     */
    public static final int DRIVINGSEARCH = 1;

    /**
     * GET_DEVICE_LOCATION fetches the location and then re-posts itself, so the poll runs until a
     * removeMessages call drops the pending message. GET_ADDRESS_FOR_LATLNG reverse-geocodes the
     * converted device position, and the address comes back through onGetAddress.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ADDRESS_FOR_LATLNG:
                    Map.getAddress(getApplicationContext(), mEndLatlng.gpsConversion(mEndLatlng), NavigationActivity.this);
                    break;
                case GET_DEVICE_LOCATION:
                    getDeviceLocation();
                    sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set in onDestroy so getDeviceLocation sends no request once the activity is being torn down.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        initWidgets();
        Map.activityList.add(this);
        EventBus.getDefault().register(this);
        checkLocationPermission();
        // getIntentDatas fills mDatas and mImei before initView hands the list to the adapter and
        // before the first poll uses the id.
        getIntentDatas();
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        // In this mode the navigate button stays disabled until the Baidu navigation engine
        // reports initSuccess.
        if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
            mNavigationTv.setEnabled(false);
            onMyNaviInitListener = new OnMyNaviInitListener() {
                @Override
                public void onAuthResult(int status, String msg) {
                    if (0 == status) {
                        authinfo = "key校验成功!";
                    }
                    else {
                        authinfo = "key校验失败, " + msg;
                    }
                    // The authorization result is logged on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("navi", authinfo);
                        }
                    });
                }

                @Override
                public void initSuccess() {
                    mMap.initSetting("YOUR_TTS_APP_ID");
                    mNavigationTv.setEnabled(true);
                }

                @Override
                public void initStart() {
                    LogUtil.e("navi", "百度导航引擎初始化开始");
                }

                @Override
                public void initFailed() {
                    LogUtil.e("navi", "百度导航引擎初始化失败");
                }
            };

            // Called after a Baidu route is computed. It opens BaiduNavigationActivity with the
            // device id, the raw device coordinates, the app list and the phone's start position.
            onJumpToNavigatorListener = new OnJumpToNavigatorListener() {
                @Override
                public void onJumpToNavigator() {
                    closeProgressDialog();
                    Intent intent = new Intent(NavigationActivity.this, BaiduNavigationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", mImei);
                    bundle.putDouble("lat", mEndLatlng.latitude);
                    bundle.putDouble("lng", mEndLatlng.longitude);
                    bundle.putSerializable(MAP_TYPE_LIST,mDatas);
                    bundle.putParcelable(START_LOCATION, mStartLatlng.mLatLng);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onRoutePlanFailed() {
                    //算路失败
                    LogUtil.e("navi", "算路失败");
                    closeProgressDialog();
                    showToast(mLanguageUtil.getString("device_check_failed"));
                }
            };
            mMap.initNavigation(this, onMyNaviInitListener, onJumpToNavigatorListener);
        }
        // This dialog is closed by onEventMainThread when the first location reply or failure
        // arrives.
        showProgressDialog(mLanguageUtil.getString("navagation_get_position"));
        // Starts the polling loop at once; each run schedules the next one 15 seconds later.
        mHandler.sendEmptyMessage(GET_DEVICE_LOCATION);
        mMap.setOnMapReadyCallback(this);
        // The control view's locate action recentres the map on the last phone position stored in
        // GlobalData.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });
        initView();
    }

    private void initWidgets(){
        mNavigationTv.setText(getString(R.string.common_navagation));
    }

    /**
     * On API 23 and later, asks for fine location only when it is not yet granted; the answer
     * arrives in onRequestPermissionsResult with code DRIVINGSEARCH.
     */
    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DRIVINGSEARCH);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==DRIVINGSEARCH){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Builds the app-chooser popup once; showMapAPP only shows it later.
     */
    private void initView(){
        View view = LayoutInflater.from(this).inflate(R.layout.device_navigtion_map_app_list, null);
        TextView title = view.findViewById(R.id.device_navigation_list_title);
        title.setText(mLanguageUtil.getString("navagation_map_app_to_navigation"));
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mListView = (ListView) view.findViewById(R.id.device_navigation_list_view);
        NavigationAppAdapter adapter = new NavigationAppAdapter(this);
        adapter.setData(mDatas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index maps straight into mDatas, since the adapter shows that same list
                // in the same order.
                MapAppBean bean = mDatas.get(i);
                // Launching is refused when both GPS and network location are off.
                if (!gPSIsOPen(NavigationActivity.this)){
                    showToast(mLanguageUtil.getString("navagation_phone_gps_close"));
                    return;
                }
                // An id with no matching case still falls through to dismissing the popup.
                switch (bean.id) {
                    case 1:
                        // Baidu gets map (BD-09) coordinates, Tencent GCJ-02 ones; Gaode (dev=1)
                        // and Google receive the raw GPS values.
                        MyLatLng target = mEndLatlng.gpsConversion(mEndLatlng);
                        goToBaiduMapNavigation(target.longitude, target.latitude, "寻车", "导航");
                        break;
                    case 2:
                        // Gaode gets the coordinates as strings, with dev "1" and style "2" passed
                        // as fixed values.
                        goToGaodeMapNavigation("navapp", "",
                                mEndLatlng.mLatLng.latitude + "", mEndLatlng.mLatLng.longitude + "", "1", "2");
                        break;
                    case 3:
                        goToGoogleMapNavigation(mEndLatlng.mLatLng.latitude,
                                mEndLatlng.mLatLng.longitude);
                        break;
                    case 4:
                        // The start is already a map position, so only the end goes through
                        // gpsConversion before both get the same convertBaiduToHX step.
                        MyLatLng from = mStartLatlng.convertBaiduToHX(mStartLatlng);
                        MyLatLng to = mEndLatlng.convertBaiduToHX(mEndLatlng.gpsConversion(mEndLatlng));
                        goToTenXunMapNavigation(from.latitude, from.longitude, to.latitude, to.longitude);
                        break;
                }
                // Dismissing fires poponDismissListener, which re-enables the navigate button and
                // hides the dimmed background.
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Reads the device id and lists the navigation apps that are installed. The Google entry is
     * offered only when Constant.MAP_TYPE is "google", and it comes first; Baidu, Gaode and
     * Tencent follow in that order.
     */
    private void getIntentDatas(){
        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        if (mImei.isEmpty()){
            // finish only schedules the close, so the rest of this method still runs.
            finish();
        }
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")){
            if (isAvilible(this, "com.google.android.apps.maps")) {
                MapAppBean googleMapBean = new MapAppBean();
                googleMapBean.name = mLanguageUtil.getString("navagation_google_map");
                googleMapBean.drawable = R.drawable.navigation_google_map_icon;
                googleMapBean.id = 3;
                mDatas.add(googleMapBean);
            }
        }
        if (isAvilible(this, "com.baidu.BaiduMap")) {
            MapAppBean baiduMapBean = new MapAppBean();
            baiduMapBean.name = mLanguageUtil.getString("navagation_baidu_map");
            baiduMapBean.drawable = R.drawable.baidu_map_icon;
            baiduMapBean.id = 1;
            mDatas.add(baiduMapBean);
        }
        if (isAvilible(this, "com.autonavi.minimap")) {
            MapAppBean gaodeMapBean = new MapAppBean();
            gaodeMapBean.name = mLanguageUtil.getString("navagation_gaode_map");
            gaodeMapBean.drawable = R.drawable.gaode_map_icon;
            gaodeMapBean.id = 2;
            mDatas.add(gaodeMapBean);
        }
        if (isAvilible(this, "com.tencent.map")) {
            MapAppBean tenxunMapBean = new MapAppBean();
            tenxunMapBean.name = mLanguageUtil.getString("navagation_tenxun_map");
            tenxunMapBean.drawable = R.drawable.tencent_map_icon;
            tenxunMapBean.id = 4;
            mDatas.add(tenxunMapBean);
        }
    }

    /**
     * Sends a GetLocation request for the logged-in user's device. The reply reaches
     * onEventMainThread, and no request is sent without a user or after onDestroy.
     */
    private void getDeviceLocation(){
        if(GlobalData.getUser()!=null && !isDestroy){
            mSProxy.Method("GetLocation", GlobalData.getUser().id, mImei, "", "");
        }
    }

    @Override
    public void initNavigationBar() {
        // The bar hides its own back button, so back is handled by onKeyDown.
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.common_navagation));
    }

    @Override
    public void onPause() {
        mMap.onPause();
        isPuse = true;
        // Drops the pending poll so no location requests go out while the activity is in the
        // background.
        mHandler.removeMessages(GET_DEVICE_LOCATION);
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        if(isPuse){
            isPuse = false;
            // Restarts polling at once after a pause; the first resume after onCreate skips this
            // because isPuse is still false.
            mHandler.sendEmptyMessage(GET_DEVICE_LOCATION);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The poll is cancelled before mMap is nulled, and refreshLine returns early once mMap is
        // null.
        mHandler.removeMessages(GET_DEVICE_LOCATION);
        mMap.onDestroy();
        isDestroy = true;
        mMap = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Navigation needs network access, both the phone and device positions, and at least one
     * installed map app; it returns silently while either position is missing.
     */
    @Override
    @OnClick({R.id.navigation_layout_right})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.navigation_layout_right) {
            if(!OkHttp3Utils.isNetworkReachable(this)){
                showToast(getString(R.string.protocol_network_none));
            }else {
                if(mStartLatlng==null || mEndLatlng==null){
                    return;
                }
                if (mDatas.size() > 0){
                    showMapAPP();
                }else {
                    showToast(mLanguageUtil.getString("navagation_map_app_no_find"));
                }
            }
        }
    }

    /**
     * Zoom controls and the control view are wired up only when the underlying map exists.
     * mStartLatlng is fixed here from the last known phone location and is not refreshed by
     * onLocationResult.
     */
    @Override
    public void onMapReady() {
        if(!mMap.isNull()){
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_home_mark_online);
        mMap.location(GlobalData.getLatLng());
        mMap.locationString = LanguageUtil.getInstance().getString("map_mark_my_location");
        mMap.myLocation();
        mMap.setOnLocationListener(this);
        mMap.setIsShowPhone(false);
        mStartLatlng=GlobalData.getLatLng();
    }

    @Override
    public void onGetAddress(String address) {
        mAddressTv.setText(address);
    }

    /**
     * Takes only GetLocation replies tagged with this activity's caller string. A reply with code
     * 0 and a record holding lat and lng becomes the new destination; an empty record toasts once;
     * any other code toasts the RetCode message.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetLocation")) && model.caller.equals("NavigationActivity.getDeviceLocation")) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            if(model.getCode()==0){
                if(!packageModel.isNullRecord){
                    DeviceLocation bean = (DeviceLocation)packageModel.getData();
                    if(bean.lat==null || bean.lng==null){
                        return;
                    }
                    mNaviLayout.setVisibility(View.VISIBLE);
                    MyLatLng latLng = new MyLatLng(bean.latitudeAsDouble(), bean.longitudeAsDouble());
                    // An unchanged position is ignored, so the 15-second poll does not re-plan the
                    // route or re-geocode while the device stays still.
                    if(mEndLatlng!=null && mEndLatlng.latitude==latLng.latitude && mEndLatlng.longitude==latLng.longitude){
                        return;
                    }
                    mEndLatlng = latLng;
                    mHandler.sendEmptyMessage(GET_ADDRESS_FOR_LATLNG);
                    refreshLine();
                    isFirstRequest = false;
                }else{
                    if(isFirstRequest){
                        showToast(getString(R.string.common_not_result));
                        isFirstRequest = false;
                    }
                }
            }else{
                showToast(RetCode.getCodeMsg(getApplication(), model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetLocation")) && model.caller.equals("NavigationActivity.getDeviceLocation")) {
            closeProgressDialog();
            // A failed request shows a toast only while the first route has not finished planning;
            // later polling failures stay silent.
            if(isFirstPlanRout){
                showToast(getString(R.string.protocol_send_failure_and_error_code));
            }
        }
    }

    /**
     * Clears the map and plans a route from the phone to the converted device position with start
     * and car markers. The first plan shows a progress dialog that cannot be cancelled.
     */
    private void refreshLine(){
        if(mMap==null)return;
        if(isFirstPlanRout){
            showProgressDialog(
                    mLanguageUtil.getString("navagation_plan_route"),false);
        }
        final MyLatLng target = mEndLatlng.gpsConversion(mEndLatlng);
        mMap.clear();
        mMap.routePlan(mStartLatlng, target,
                R.drawable.track_marker_start,
                R.drawable.icon_map_car_big, 1,isFirstPlanRout, new OnRoutePlanCallback() {
            @Override
            public void onSuccess(int distance) {
                isFirstPlanRout = false;
                // Shows route length then straight-line distance. The route distance is divided by
                // 1000, so 12345 becomes 12.345 before formatting.
                mDistanceTv.setText(String.format(mLanguageUtil.getString("navagation_plan_route_distance"), distance/1000.0f) + "/" + String.format(
                        mLanguageUtil.getString("navagation_plan_line_distance"), getDistance(mStartLatlng, target)));
                closeProgressDialog();
            }

            @Override
            public void onFailure() {
                isFirstPlanRout = false;
                closeProgressDialog();
                showToast(mLanguageUtil.getString("navagation_plan_route_error"));
            }
        });
    }

    /**
     * Rounds the map's straight-line distance half-up to one decimal place, for example 1234.56
     * becomes 1234.6.
     */
    private double getDistance(MyLatLng first, MyLatLng second){
        double distance = mMap.getDistance(first.mLatLng, second.mLatLng);
        BigDecimal bigDecimal = new BigDecimal(distance);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Lists every installed package and checks for an exact name match. getIntentDatas calls it
     * once per app, so the list is fetched up to four times.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(
                0);
        List<String> pName = new ArrayList<>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    public void goToGaodeMapNavigation(String sourceApplication, String poiname,
                                       String lat, String lon, String dev, String style) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi").append("?sourceApplication=").append(sourceApplication);
        if (!TextUtils.isEmpty(poiname)) {
            stringBuffer.append("&poiname=").append(poiname);
        }
        stringBuffer.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        Intent intent = new Intent("android.intent.action.VIEW", Uri
                .parse(stringBuffer.toString()));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Makes the popup focusable and touchable outside, shows it centred over the bottom bar with
     * the dim overlay, and disables the navigate button until the dismiss listener undoes both.
     */
    private void showMapAPP() {
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(mNaviLayout, Gravity.CENTER, 0, 0);
        mBackGround.setVisibility(View.VISIBLE);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        mNavigationTv.setEnabled(false);
    }


    @Override
    public void onLocationResult(MyLatLng latLng, String currentLocation) {
        // Only GlobalData is updated, so the locate button and later screens see the new position;
        // mStartLatlng keeps the value from onMapReady.
        GlobalData.setLatLng(latLng);
        GlobalData.getLatLng().address = currentLocation;
    }

    /**
     * Reverses showMapAPP's changes whenever the popup closes, whether by a pick, an outside touch
     * or back.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            mNavigationTv.setEnabled(true);
            mBackGround.setVisibility(View.GONE);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the opacity of the whole activity window; setAttributes must be called again for
        // the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 启动百度地图导航
     * @param longitude
     * @param latitude
     */
    public void goToBaiduMapNavigation(double longitude, double latitude, String callAddress, String name) {
        // Builds an intent: URI for Baidu Maps driving directions, from the phone's start position
        // to the given point. It takes longitude before latitude, but writes the URI in
        // latitude,longitude order.
        StringBuilder loc = new StringBuilder();
        loc.append("intent://map/direction?origin=latlng:");
        loc.append(mStartLatlng.latitude).append(",").append(mStartLatlng.longitude).append("|name:" + "我的位置");        //指定起点
        loc.append("&destination=latlng:").append(latitude).append(",").append(longitude).append("|name:" + name);         //指定终点
        loc.append("&mode=driving").append("&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

        Intent intent = null;
        try {
            // Intent.getIntent parses the intent: URI, including its scheme and target package.
            intent = Intent.getIntent(loc.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 启动google map导航
     *
     * @param lat
     * @param lon
     */
    public void goToGoogleMapNavigation(double lat, double lon) {
        // Only a destination is given, so Google Maps plans from its own current location.
        // setClassName sends the intent to the Maps activity itself.
        String geoLoc = "daddr=" + lat + "," + lon;
        Uri gmIntentUri = Uri.parse("http://maps.google.com/maps?"
                + geoLoc);
        Intent intent = new Intent(Intent.ACTION_VIEW, gmIntentUri);
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    public void goToTenXunMapNavigation(double nowlat, double nowlon, double lat, double lon) {
        // Tencent's routeplan URI takes start and end as "lat,lng" pairs for driving.
        String urls = "qqmap://map/routeplan?type=drive&from=这里&fromcoord=" +
                nowlat + "," +
                nowlon + "&to=那里&tocoord=" +
                lat + "," +
                lon;
        Intent intent = null;
        try {
            intent = Intent.getIntent(urls);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * 判断GPS或网络定位是否开启
     * @param context
     * @return
     */
    public boolean gPSIsOPen(Context context) {
        // Returns true when either GPS or network location is enabled; network location alone is
        // enough to allow launching.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // WLAN或移动网络定位
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open app popup first and consumes the key; otherwise normal back handling
        // applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
