/*
 * Plays back one day of a device's positions on a map. The map's ready callback triggers the first
 * loadDay, which requests the whole chosen day from TrackByTime. The reply fills mTracks, and
 * drawTrack converts each entry into mPoints, so both lists have the same length and the same
 * order. The seek bar ranges over the point indices, and each progress change calls showPoint to
 * move and rotate the car marker and show that point's time and speed. The activity's resume,
 * pause and destroy calls are forwarded to the map.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Track history of one device ("imei", "devicename"; "icon", "tripflag", "isobd" are passed too):
 * the day's points from TrackByTime drawn as a line with start and end marks; the seek bar moves
 * the car along them. Earlier days are picked with the arrows.
 */
@ContentView(R.layout.device_point_activity)
public class DevicePointActivity extends BaseActivity implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Set before super.onCreate, which calls initNavigationBar.
     */
    private String mDeviceName;
    @ViewInject(R.id.device_point_date)
    TextView mDateTv;
    @ViewInject(R.id.device_point_info)
    TextView mInfoTv;
    @ViewInject(R.id.device_point_seekbar)
    SeekBar mSeekBar;
    private Map mMap;
    private String mImei;
    /**
     * Day being shown. It starts as now, so its time of day is the moment the screen opened, and
     * the arrows shift it by whole days.
     */
    private final Calendar mDay = Calendar.getInstance();
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Raw tracks from the last reply and their converted positions; index i in one list matches
     * index i in the other, which showPoint relies on.
     */
    private final List<Track> mTracks = new ArrayList<>();
    private final List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * Null when the day has no points, so showPoint leaves the marker alone.
     */
    private MyMarker mCarMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mImei = getIntent().getStringExtra("imei");
        String name = getIntent().getStringExtra("devicename");
        // Falls back to the IMEI when no name is given, so an empty devicename shows the IMEI as
        // the title.
        mDeviceName = name == null || name.isEmpty() ? mImei : name;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mDeviceName);
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
        }
        // Loading waits for the map so that drawTrack has a map to draw on.
        loadDay();
    }

    @OnClick({R.id.device_point_prev, R.id.device_point_next})
    public void onClick(View v) {
        if (v.getId() == R.id.device_point_prev) {
            mDay.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            // The check is done on a copy so that a refused step leaves mDay unchanged. If the
            // screen was opened today, one step forward lands on tomorrow at the same clock time,
            // which is after now, so nothing loads.
            Calendar next = (Calendar) mDay.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            if (next.after(Calendar.getInstance())) {
                return;
            }
            mDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        loadDay();
    }

    private void loadDay() {
        String day = mDayFormat.format(mDay.getTime());
        mDateTv.setText(day);
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        // Requests the full shown day, from 00:00:00 to 23:59:59.
        mSProxy.Method("TrackByTime", mImei, day + " 00:00:00", day + " 23:59:59");
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"DevicePointActivity.loadDay".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            closeProgressDialog();
            PackageModel result = model.getData();
            mTracks.clear();
            // A non-zero code, an empty record or missing data all leave an empty list, which
            // drawTrack shows as no track.
            if (result.code == 0 && !result.isNullRecord && result.getData() != null) {
                mTracks.addAll((List<Track>) result.getData());
            }
            drawTrack();
        } else if (model.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
            closeProgressDialog();
            showToast(getString(R.string.net_error));
        }
    }

    private void drawTrack() {
        // Everything from the previous day is cleared first, including the marker reference, so an
        // empty reply leaves a blank map.
        mMap.clear();
        mPoints.clear();
        mCarMarker = null;
        // Device points are raw GPS and are converted before drawing.
        for (Track track : mTracks) {
            mPoints.add(track.myLatLng().gpsConversion(track.myLatLng()));
        }
        // A single point has nothing to slide through, so the bar is enabled only from two points
        // upward.
        mSeekBar.setEnabled(mPoints.size() > 1);
        if (mPoints.isEmpty()) {
            mInfoTv.setText("暂无轨迹");
            return;
        }
        if (mPoints.size() > 1) {
            mMap.addPolyline(new MyPolylineOptions().width(8).color(Color.parseColor("#3e99ff")).addAll(mPoints));
        }
        mMap.addMarker(new MyMarkerOptions().position(mPoints.get(0)).icon(new MyBitmapDescriptor(R.drawable.track_marker_start)));
        mMap.addMarker(new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(new MyBitmapDescriptor(R.drawable.track_marker_end)));
        mCarMarker = mMap.addMarker(new MyMarkerOptions().position(mPoints.get(0)).icon(new MyBitmapDescriptor(R.drawable.icon_map_car_big)));
        MapUtil.setLatLngBounds(mPoints, mMap, true);
        // The range matches the indices: 5 points give a max of 4, so progress 0 to 4 maps
        // directly onto mPoints.
        mSeekBar.setMax(mPoints.size() - 1);
        mSeekBar.setProgress(0);
        // Called directly because setting the progress to the value it already holds does not fire
        // onProgressChanged.
        showPoint(0);
    }

    private void showPoint(int index) {
        // Guards against a progress value outside the current list.
        if (index < 0 || index >= mPoints.size()) {
            return;
        }
        Track track = mTracks.get(index);
        if (mCarMarker != null) {
            mCarMarker.setPosition(mPoints.get(index));
            mCarMarker.setRotation(track.direction);
        }
        mInfoTv.setText(track.gpsTime + "  " + track.getSpeed());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showPoint(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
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
