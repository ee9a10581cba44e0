/*
 * Shows one alarm on a map: the alarm arrives as the serializable "alarm" extra, its lat/lng
 * strings are parsed and passed through gpsConversion, and the address line is filled from the
 * alarm or from a reverse lookup. Once the map reports ready, a marker is added and the camera
 * zooms to the alarm. Once the map has loaded, an info window with the alarm's details opens above
 * the marker. The map wrapper's pause, resume and destroy calls are tied to the activity
 * lifecycle, and the converted position in mLatlng is shared by every map call.
 */
package com.fennovel.app.modules.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AlarmDetailActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {

    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    @ViewInject(R.id.track_hint_device_name)
    TextView mLocateAndAddr;

    private View mMapView;//用于显示地图的视图

    private Map mMap;
    private MyMarker mAlarmMarker;

    private AlarmInfo mAlarm;
    private MyLatLng mLatlng;
    private int mMarkerHeight;

    private MyBitmapDescriptor mDeviceDescriptor;
    private Bitmap mBitmapCar;

    //当前Activity渲染时自动调用该方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and getIntentDatas writes to the injected
        // address TextView, so it has to run after both.
        setContentView(R.layout.message_alarm_detail_activity);
        super.onCreate(savedInstanceState);
        getIntentDatas();

        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        // Marker creation, the camera move and the marker click listener all wait for onMapReady
        // rather than running here.
        mMap.setOnMapReadyCallback(this);
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // The locate button recentres on the converted alarm position, not on the raw
                // values from the extras.
                mMap.location(mLatlng);
            }
        });
    }

    /**
     * AlarmFragment opens this screen only when lat and lng are non-empty and not "0", so
     * Double.valueOf gets a non-empty string here.
     */
    private void getIntentDatas() {
        Bundle bundle = getIntent().getExtras();
        mAlarm = (AlarmInfo) bundle.getSerializable("alarm");
        if (mAlarm != null) {
            String addr = mAlarm.addr == null ? "" : mAlarm.addr;
            mLocateAndAddr.setText(addr);

            mLatlng = new MyLatLng(Double.valueOf(mAlarm.lat), Double.valueOf(mAlarm.lng));
            // The converted coordinates replace the parsed ones, so the marker, camera and info
            // window all use the same position.
            mLatlng = mLatlng.gpsConversion(mLatlng);

            // The reverse lookup runs only when the alarm has no address; its callback then
            // replaces the empty text already shown.
            if (mAlarm.addr == null || mAlarm.addr.isEmpty()) {
                Map.getAddress(this, mLatlng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address) {
                        mLocateAndAddr.setText(address);
                    }
                });
            }
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_alarm_detail_text"));
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        mMap = null;

        // The bitmap was decoded in onMapReady only to measure its height, so it is released here.
        if (mBitmapCar != null)
            mBitmapCar.recycle();

        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        if(!mMap.isNull()){
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }
        mMap.setOnMapLoadedCallback(this);

        mBitmapCar = BitmapFactory.decodeResource(getResources(), R.drawable.device_alarm_marker);
        // The icon height becomes the vertical offset of the info window, which then sits above
        // the marker rather than on top of it.
        mMarkerHeight = mBitmapCar.getHeight();

        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_alarm_marker);
        // A position of exactly 0,0 gets no marker and no camera move; onMapLoaded also skips the
        // info window for that case.
        if (mLatlng.latitude != 0 || mLatlng.longitude != 0) {
            MyMarkerOptions options = new MyMarkerOptions().position(mLatlng).icon(mDeviceDescriptor);
            mAlarmMarker = mMap.addMarker(options);
            MyCameraUpdate update = new MyCameraUpdate();
            update.newLatLngZoom(mLatlng, 18);
            mMap.animateCamera(update);
        }
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker myMarker) {
                showInfoWindow();
                return false;
            }
        });
    }


    private void showInfoWindow() {
        View v = getWindowInfoView();

        // The negative marker height lifts the window by one icon height, and MapUtil then pans so
        // that the window is in view.
        mMap.showWindowInfo(mLatlng, v, -mMarkerHeight);
        mAlarmMarker.showInfoWindow();
        MapUtil.moveMapWindowCenter(mMap, mLatlng, v, mMarkerHeight);
    }

    public View getWindowInfoView() {
        // The title is the alarm's status name; the second line shows the car owner, falls back to
        // the device name, and is hidden when both are empty.
        View v = getLayout(R.layout.common_info_window);

        TextView tvTitle = (TextView) v.findViewById(R.id.device_command_title_tv);
        TextView tvCarNumber = (TextView) v.findViewById(R.id.common_gt_tv);
        TextView tvImei = (TextView) v.findViewById(R.id.common_imei_tv2);
        TextView tvDate = (TextView) v.findViewById(R.id.common_date_tv);

        TextView tvImeiTitle = (TextView) v.findViewById(R.id.warn_title);
        tvImeiTitle.setText(mLanguageUtil.getString("common_imei_i"));
        tvTitle.setText(mAlarm.statusName);

        if (!TextUtils.isEmpty(mAlarm.getCarOwner())) {
            tvCarNumber.setText(mAlarm.getCarOwner());
        } else if (!TextUtils.isEmpty(mAlarm.devName)) {
            tvCarNumber.setText(mAlarm.devName);
        } else {
            tvCarNumber.setVisibility(View.GONE);
        }

        tvImei.setText(mAlarm.imei);
        tvDate.setText(mAlarm.pushTime);

        return v;
    }

    @Override
    public void onMapLoaded() {
        // The info window is shown only when a projection exists and the position is usable;
        // !(latitude < 90) also rejects NaN as well as 90 and above.
        if (mMap.getProjection() == null || mLatlng == null || !(mLatlng.latitude < 90)
                || (mLatlng.latitude == 0 && mLatlng.longitude == 0))
            return;
        showInfoWindow();
    }
}
