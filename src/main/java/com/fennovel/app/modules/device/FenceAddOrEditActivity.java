/*
 * Edits a circular fence whose centre follows the map. The map's ready callback attaches camera
 * and load listeners, the load callback moves the camera to the starting centre at mScale, and
 * each camera change makes the map target the new centre. drawFence places FenceView at the
 * target's screen point, with the radius converted from metres to pixels; it redraws on camera
 * changes and when the seek bar moves. save validates the name, centre and devices, then sends
 * AddFence for a new fence or GeoSave for one with an id. A code 0 or 5019 reply closes the screen
 * with RESULTCODE.
 */
package com.fennovel.app.modules.device;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.FenceView;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraPosition;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Adds or edits a circular fence. Extras: "imei" (the device to bind, "" when editing), "imeis"
 * (the fence's devices), "alertType", "geobean" (the fence being edited), "latlng" (centre of a new
 * fence). The centre is the map's centre, the radius 200-10000 m; a saved fence returns 99.
 */
@ContentView(R.layout.fence_add_or_edit_activity)
public class FenceAddOrEditActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback, OnCameraChangeListener {
    public static final int RESULTCODE = 99;
    /**
     * Radius bounds in metres; the seek bar runs from 0 to MAX - MIN, and getRadius adds MIN back.
     */
    private static final int MIN = 200, MAX = 10000;
    @ViewInject(R.id.fence_name)
    EditText mNameEt;
    @ViewInject(R.id.fence_view)
    FenceView mFenceView;
    @ViewInject(R.id.fence_radius)
    SeekBar mSeekBar;
    @ViewInject(R.id.fence_radius_text)
    TextView mRadiusTv;
    @ViewInject(R.id.fence_alarm_in)
    CheckBox mAlarmIn;
    @ViewInject(R.id.fence_alarm_out)
    CheckBox mAlarmOut;
    private Map mMap;
    private MyLatLng mCenter;
    private GEOBean mGeoBean;
    /**
     * Devices the fence applies to, joined with commas when saving; the list must not be empty at
     * save.
     */
    private ArrayList<String> mImeis = new ArrayList<>();
    /**
     * Zoom used for the first camera move. It defaults to 16 and is replaced by the fence's stored
     * scale only when that scale is above 12.
     */
    private int mScale = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mGeoBean = (GEOBean) getIntent().getSerializableExtra("geobean");
        String imei = getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(imei)) {
            mImeis.add(imei);
        }
        // A non-null imeis list replaces the single imei gathered above rather than adding to it.
        if (getIntent().getStringArrayListExtra("imeis") != null) {
            mImeis = getIntent().getStringArrayListExtra("imeis");
        }
        String alertType = getIntent().getStringExtra("alertType");
        int radius = MIN;
        // New fences are named after the current time by default.
        String name = DateToStringUtils.longToDate(System.currentTimeMillis(), null);
        if (mGeoBean != null) {
            name = mGeoBean.geoname;
            // Stored radii below 200 are raised to 200, so a stored 150 shows as 200 m.
            radius = Math.max(MIN, (int) mGeoBean.radius);
            if (TextUtils.isEmpty(alertType)) {
                alertType = mGeoBean.alertType;
            }
            // Empty or non-digit scale text is rejected before parseInt, so parsing cannot throw
            // here.
            if (!TextUtils.isEmpty(mGeoBean.scale) && TextUtils.isDigitsOnly(mGeoBean.scale) && Integer.parseInt(mGeoBean.scale) > 12) {
                mScale = Integer.parseInt(mGeoBean.scale);
            }
            // geom is "lng,lat".
            String[] parts = mGeoBean.geom == null ? new String[0] : mGeoBean.geom.split(",");
            if (parts.length == 2) {
                // The parts are swapped into latitude, longitude order: "113.9,22.5" gives
                // latitude 22.5 and longitude 113.9.
                mCenter = new MyLatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
            }
        } else {
            LatLng latLng = getIntent().getParcelableExtra("latlng");
            // A latitude of exactly 0 is treated as no position, and the global location is used
            // instead.
            if (latLng != null && latLng.latitude != 0) {
                mCenter = new MyLatLng(latLng.latitude, latLng.longitude);
            }
        }
        if (mCenter == null) {
            mCenter = GlobalData.getLatLng();
        }
        // A new fence alarms on both entering and leaving.
        mAlarmIn.setChecked(alertType == null || alertType.contains("in"));
        // A fence stored as "in,out" checks both boxes, because the test is a substring match.
        mAlarmOut.setChecked(alertType == null || alertType.contains("out"));
        mNameEt.setText(name);
        mSeekBar.setMax(MAX - MIN);
        // The radius is stored as an offset: 500 m sets progress 300 out of 9800.
        mSeekBar.setProgress(radius - MIN);
        mRadiusTv.setText(radius + "m");
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mRadiusTv.setText(getRadius() + "m");
                drawFence();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
    }

    @Override
    public void initNavigationBar() {
        // Reads the intent rather than mGeoBean because super.onCreate runs this before that field
        // is set.
        getNavigation().setNavTitle(getIntent().getSerializableExtra("geobean") == null ? "添加围栏" : "编辑围栏");
    }

    private int getRadius() {
        return mSeekBar.getProgress() + MIN;
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
        }
        mMap.setOnCameraChangeListener(this);
        // The camera is not moved here; that waits for onMapLoaded.
        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        if (mCenter != null) {
            // Only this first move uses mCenter as given; after that the centre comes from the
            // camera.
            mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(mCenter, mScale));
        }
        drawFence();
    }

    @Override
    public void onCameraChange(MyCameraPosition position) {
        // Moving the map moves the fence: its centre is the centre of the map.
        mCenter = mMap.getTarget();
        drawFence();
    }

    private void drawFence() {
        // Drawing is skipped if the map, the centre or the projection is missing; it runs again on
        // the next camera or seek-bar change.
        if (mMap == null || mCenter == null || mMap.getProjection() == null) {
            return;
        }
        // The position comes from the map target in screen pixels, while the pixel radius is
        // computed from mCenter in metres.
        Point point = mMap.getProjection().toScreenLocation(mMap.getTarget());
        if (point == null) {
            return;
        }
        mFenceView.mCx = point.x;
        mFenceView.mCy = point.y;
        mFenceView.mRadiusText = getRadius();
        mFenceView.mRadius = MapUtil.metersToEquatorPixels(mMap, mCenter, getRadius());
        mFenceView.setXY();
    }

    @OnClick({R.id.fence_save})
    public void onClick(View v) {
        save();
    }

    private void save() {
        String name = mNameEt.getText().toString().trim();
        if (name.isEmpty()) {
            showToast(getString(R.string.no_fence_name));
            return;
        }
        if (mCenter == null) {
            showToast(mLanguageUtil.getString("no_position_info"));
            return;
        }
        if (mImeis == null || mImeis.isEmpty()) {
            showToast(getString(R.string.please_relate_vehicle));
            return;
        }
        // Both boxes checked give "in,out", one box gives "in" or "out", and none gives an empty
        // string.
        String alertType = mAlarmIn.isChecked() && mAlarmOut.isChecked() ? "in,out" : mAlarmIn.isChecked() ? "in" : mAlarmOut.isChecked() ? "out" : "";
        // A second form of the same choice, sent as a separate argument: in only gives "in," and
        // both give "in,out".
        String alarmSet = (mAlarmIn.isChecked() ? "in," : "") + (mAlarmOut.isChecked() ? "out" : "");
        // An empty id means a new fence and selects AddFence; any other id selects GeoSave.
        String fenceId = mGeoBean == null || mGeoBean.geonId == null ? "" : mGeoBean.geonId;
        // The zoom sent in the request is truncated to an int, so 15.7 is sent as 15.
        showProgressDialog(getString(R.string.submit_fence));
        // Same arguments as the newer fence screen: the centre is sent as "(lng,lat)".
        mSProxy.Method(fenceId.isEmpty() ? "AddFence" : "GeoSave", SharedPre.mSharedPre.getUserID(), TextUtils.join(",", mImeis),
                name, Constant.MAP_TYPE, "(" + mCenter.longitude + "," + mCenter.latitude + ")", getRadius() + "", alarmSet,
                String.valueOf((int) mMap.getZoom()), fenceId, "", alertType);
    }

    public void onEventMainThread(EventBusModel event) {
        if (!"FenceAddOrEditActivity.save".equals(event.caller)) {
            return;
        }
        // Both methods share one handler because save sends either one.
        if (event.flag.equals(C.message.getSuccessFlag("AddFence")) || event.flag.equals(C.message.getSuccessFlag("GeoSave"))) {
            closeProgressDialog();
            // 5019: saved, but the alarm setting of some devices failed; the message tells which.
            if (event.getCode() == 0 || event.getCode() == 5019) {
                // On success the server's message is shown only when it has text, for example the
                // details of a 5019 reply.
                if (!TextUtils.isEmpty(event.getData().msg)) {
                    showToast(event.getData().msg);
                }
                // RESULTCODE tells the starter that a fence was saved; other exits return the
                // default RESULT_CANCELED.
                setResult(RESULTCODE);
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("AddFence")) || event.flag.equals(C.message.getFailureFlag("GeoSave"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMap.onDestroy();
    }
}
