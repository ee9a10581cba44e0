/*
 * Lets the user draw and save a circular geofence: the map camera's target is the fence centre, a
 * seek bar sets the radius in meters, and two checkboxes choose entry and exit alarms. onCreate
 * reads the intent extras into fields, builds the map and wires the seek bar; once the map is
 * ready and loaded, the camera moves to the device or user position and the radius is drawn on an
 * overlay view. The map is then zoomed one step at a time until the drawn circle fits the screen.
 * Saving sends an add or a save request through mSProxy, and the replies come back as EventBus
 * events. A popup built from the car list changes which IMEIs are linked to the fence.
 */
package com.fennovel.app.modules.device;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.MyCarBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceRelateVehicleAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.FenceView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraPosition;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_device_fence_add_edit)
public class FenceAddOrEditNewActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {
    /**
     * Passed to setResult when a save succeeds, so the caller can tell that the fence list
     * changed.
     */
    public static final int RESULTCODE = 99;
    public static final int REQUESTCODE = 101;
    private String alertType;
    private Map mMap;
    private View mMapView;
    /**
     * Flips on each location-button tap while both the user and device positions are known, so
     * taps alternate between the two.
     */
    private boolean locationFlag;

    @ViewInject(R.id.control_view)
    MapControlView mMapControl;
    /**
     * IMEIs that were linked but were unticked in the vehicle popup; they are sent comma-joined
     * with every save request.
     */
    private ArrayList<String> mCancleImeis = new ArrayList<>();

    private MyBitmapDescriptor mDeviceDescriptor;
    private MyMarker mMarkerStart;
    /**
     * Current fence centre. It follows the camera target, stays null until a position is known,
     * and saving is refused while it is null.
     */
    private MyLatLng mLatLng;
    /**
     * Position the map first centres on: the stored fence centre when editing, else the latlng
     * extra, else the user location.
     */
    private MyLatLng mDeviceLatLng;


    @ViewInject(R.id.et_fence_name)
    EditText etFenceName;
    @ViewInject(R.id.fence_view)
    FenceView mFenceView;
    @ViewInject(R.id.device_fence_alarm_in)
    CheckBox mAlarmIn;
    @ViewInject(R.id.device_fence_alarm_out)
    CheckBox mAlarmOut;
    @ViewInject(R.id.fence_progress)
    SeekBar mSeekBar;
    @ViewInject(R.id.fence_minus)
    ImageView mMinus;
    @ViewInject(R.id.fence_plus)
    TextView mPlus;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    private PopupWindow mPopupWindow;
    private FenceRelateVehicleAdapter fenceRelateVehicleAdapter;
    Animation mAnimationIn;
    Animation mAnimationout;
    String mFenceName = "";
    /**
     * Empty means a new fence and selects the AddFence request; otherwise GeoSave is sent with
     * this id.
     */
    String mFenceID = "";
    String mAllImei = "";
    /**
     * Vehicles linked to the fence. A save needs at least one.
     */
    ArrayList<String> mImeis = new ArrayList<>();
    /**
     * Wraps the optional latlng extra; its mLatLng stays null when the extra is absent.
     */
    private MyLatLng mLat = new MyLatLng(0, 0);
    private String mImei;
    /**
     * Stored radius of the fence being edited, raised to at least 200; it stays 0 for a new fence.
     */
    private int mRadius = 0;
    /**
     * Zoom level for the first camera move; an edited fence's scale replaces it only when above
     * 12.
     */
    private int mScale = 16;
    /**
     * Set only when a geobean extra is present. fromEdit, by contrast, only picks the title and
     * the default alarm boxes.
     */
    private boolean isEditFence = false;
    private boolean fromEdit = false;
    private String imeisForAddDevice;

    @Override
    public void initNavigationBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertType = getIntent().getStringExtra("alertType");

        EventBus.getDefault().register(this);
        // The watcher is attached before getIntentDatas fills in the default name, so that setText
        // also leaves the cursor at the end.
        initEditText();

        // Runs before the map is built so the edit flag and positions are set before the map
        // callbacks read them.
        getIntentDatas();

        iniMap(savedInstanceState);
        initSeekBar();
    }


    private void initEditText() {
        etFenceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end after every change, including programmatic ones.
                etFenceName.setSelection(s.toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void iniMap(Bundle savedInstanceState) {
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        // With both positions known, the first tap goes to the user location (locationFlag starts
        // false) and the next goes to the device. Otherwise it uses the device position when its
        // coordinates are non-zero, else the user location if there is one.
        mMapControl.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                if (GlobalData.getLatLng() != null && mDeviceLatLng != null) {
                    if (locationFlag) {
                        moveAnimateCamera(mDeviceLatLng);
                        locationFlag = false;
                    } else {
                        moveAnimateCamera(GlobalData.getLatLng());
                        locationFlag = true;
                    }
                } else if (mDeviceLatLng != null && mDeviceLatLng.mLatLng.longitude != 0 && mDeviceLatLng.mLatLng.latitude != 0) {
                    moveAnimateCamera(mDeviceLatLng);
                } else {
                    if (GlobalData.getLatLng() != null) {
                        moveAnimateCamera(GlobalData.getLatLng());
                    }
                }
            }
        });
    }

    /**
     * Radius range in meters (200 to 10000), with 50 m steps for the plus and minus buttons.
     */
    private final int MIN = 200;
    private final int MAX = 10000;
    private final int UNIT = 50;

    /**
     * The seek bar stores radius minus MIN, so its maximum of 9800 spans 200..10000. For example,
     * progress 300 means 500 m.
     */
    private void initSeekBar() {
        mPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at MAX. setFenceRadius changes the progress, which fires
                // onProgressChanged, so the buttons redraw through the same path as dragging.
                int value = getFanceRadius() + UNIT;
                if (value > MAX) {
                    value = MAX;
                }
                setFenceRadius(value);
            }
        });
        mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = getFanceRadius() - UNIT;
                if (value < MIN) {
                    value = MIN;
                }
                setFenceRadius(value);
            }
        });

        mSeekBar.setMax(MAX - MIN);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the projection and centre exist, a progress change is only stored and
                // nothing is drawn.
                if (mMap.getProjection() != null && mLatLng != null) {
                    // updateFence returns the circle's radius in screen pixels, or 0 when nothing
                    // changed, and zoom then adjusts the map to fit it.
                    zoom(updateFence(progress + MIN));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void getIntentDatas() {
        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        mLat.mLatLng = (LatLng) bundle.getParcelable("latlng");

        // A vehicle opened with a position is linked to the fence right away.
        if (mLat.mLatLng != null) {
            mImeis.add(mImei);
        }

        fromEdit = bundle.getBoolean("from_fence_edit", false);
        if (fromEdit) {
            tvTitle.setText("编辑");
        } else {
            // New fences start with both entry and exit alarms ticked.
            mAlarmIn.setChecked(true);
            mAlarmOut.setChecked(true);
            tvTitle.setText("添加");
        }
        imeisForAddDevice = getIntent().getStringExtra("imeisForAddDevice");


        GEOBean geoBean = (GEOBean) bundle.getSerializable("geobean");
        // Default name is the current time as formatted by DateToStringUtils; a stored fence
        // replaces it with its own name.
        String fenceName = DateToStringUtils.longToDate(System.currentTimeMillis(), null);
        if (geoBean != null) {
            mFenceID = geoBean.geonId;
            fenceName = geoBean.geoname;
            String alertType = geoBean.alertType;

            // The stored type is matched by substring, so "in,out" ticks both boxes. An empty type
            // leaves the boxes as set above.
            if (!TextUtils.isEmpty(alertType)) {
                if (alertType.contains("in")) {
                    mAlarmIn.setChecked(true);
                } else
                    mAlarmIn.setChecked(false);

                if (alertType.contains("out")) {
                    mAlarmOut.setChecked(true);
                } else
                    mAlarmOut.setChecked(false);
            }


            isEditFence = true;
            this.mRadius = (int) geoBean.radius;
            // Example: a stored 150 becomes 200, so the seek-bar progress (radius − 200) never
            // goes negative.
            this.mRadius = mRadius < 200 ? 200 : mRadius;
            mFenceName = geoBean.fenName;
            // scale must parse as an integer; only values above 12 replace the default zoom of 16.
            if (!TextUtils.isEmpty(geoBean.scale) && Integer.valueOf(geoBean.scale) > 12) {
                mScale = Integer.valueOf(geoBean.scale);
            }
            // geom is "longitude,latitude"
            String[] strings = geoBean.geom.split(",");
            // Index 1 is the latitude and index 0 the longitude, matching MyLatLng's (latitude,
            // longitude) order used elsewhere in this class.
            mDeviceLatLng = new MyLatLng(Double.valueOf(strings[1]), Double.valueOf(strings[0]));
        }
        etFenceName.setText(fenceName);
        mFenceName = fenceName;

        // With neither a position nor a stored fence, the given IMEI is still linked if it is
        // non-empty.
        if (mLat.mLatLng == null && geoBean == null) {
            if (!mImei.isEmpty())
                mImeis.add(mImei);
        }

        // An "imeis" extra replaces the list outright, discarding any IMEI added above.
        if (getIntent().getStringArrayListExtra("imeis") != null) {
            mImeis = getIntent().getStringArrayListExtra("imeis");
        }


    }

    @OnClick({R.id.tv_save, R.id.views_nav_menu_btn, R.id.tv_relate_vehicle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
            case R.id.tv_save:
                // Saving needs a known centre and a radius inside MIN..MAX; otherwise the
                // no-position toast is shown.
                if (mLatLng == null || getFanceRadius() < MIN || getFanceRadius() > MAX) {
                    showToast(mLanguageUtil.getString("no_position_info"));
                    break;
                }

                saveFence();
                break;
            case R.id.tv_relate_vehicle:
                getMyCarList();
                break;
        }
    }

    private void getMyCarList() {
        showProgressDialog(getString(R.string.waitting_get_mycar));
        // The reply arrives in onEventMainThread under the GetMyCarList flags, which close this
        // dialog and open the vehicle popup.
        mSProxy.Method("GetMyCarList");
    }

    private void saveFence() {
        // The name is trimmed, so a name of only spaces counts as empty.
        mFenceName = etFenceName.getText().toString().trim();
        if (mFenceName.isEmpty()) {
            showToast(getString(R.string.no_fence_name));
            return;
        }

        if (mImeis == null || mImeis.size() <= 0) {
            ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.please_relate_vehicle), 1000);
            return;
        }

        showProgressDialog(getString(R.string.submit_fence));
        if (mFenceID == null || "".equals(mFenceID)) {
            // Both requests take the same arguments: the IMEIs and unlinked IMEIs joined by
            // commas, the centre as "(lon,lat)", the radius in meters, and the current zoom
            // truncated to an int.
            mSProxy.Method("AddFence", SharedPre.mSharedPre.getUserID(), getDeviceImei(mImeis),
                    mFenceName, Constant.MAP_TYPE, getGeoLatlng(), getFanceRadius() + "", getAlarmSet(),
                    String.valueOf((int) mMap.getZoom()), mFenceID, appendList(mCancleImeis),getAlerType());
        } else {
            mSProxy.Method("GeoSave", SharedPre.mSharedPre.getUserID(), getDeviceImei(mImeis),
                    mFenceName, Constant.MAP_TYPE, getGeoLatlng(), getFanceRadius() + "", getAlarmSet(),
                    String.valueOf((int) mMap.getZoom()), mFenceID, appendList(mCancleImeis),getAlerType());
        }
    }

    /**
     * Returns "in,out", "out", "in", or "" when neither box is ticked.
     */
    String getAlerType(){
        String type = "";
        if (mAlarmIn.isChecked() && mAlarmOut.isChecked()) {
            type="in,out";
        } else if (mAlarmOut.isChecked()) {
            type="out";
        } else if (mAlarmIn.isChecked()) {
            type="in";
        }
        return type;
    }

    /**
     * Joins with commas, e.g. [A, B] gives "A,B"; an empty list gives "".
     */
    private String getDeviceImei(List<String> mImeis) {
        if (mImeis == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mImeis.size(); i++) {
            if (i > 0) {
                stringBuilder.append("," + mImeis.get(i));
            } else {
                stringBuilder.append(mImeis.get(i));
            }
        }
        return stringBuilder.toString();
    }


    private String getGeoLatlng() {
        // Longitude comes first, the same order the stored geom is split in getIntentDatas.
        return "(" + mLatLng.longitude + "," + mLatLng.latitude + ")";
    }

    /**
     * Unlike getAlerType, entry alone gives "in," with a trailing comma. Both boxes give "in,out",
     * exit alone gives "out", none gives "".
     */
    private String getAlarmSet() {
        String alarm = "";
        alarm += mAlarmIn.isChecked() ? "in," : "";
        alarm += mAlarmOut.isChecked() ? "out" : "";
        return alarm;
    }

    /**
     * Joins with commas and cuts the trailing one, e.g. [A, B] gives "A,B".
     */
    private String appendList(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(s + ",");
        }
        if (sb.length() != 0) {
            return sb.substring(0, sb.length() - 1);
        } else {
            return "";
        }
    }


    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControl.setMap(mMap);

            mMap.hideZoomControls();
            mMap.setOnMapLoadedCallback(this);
        }
        // The user's own location marker is shown only when a location has been recorded in
        // GlobalData.
        if (GlobalData.getLatLng() != null) {
            mMap.locationString = getString(R.string.map_mark_my_location);
            mMap.myLocation();
            mMap.setIsShowPhone(false);

        }

        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.icon_map_car_big);


        // Edit mode centres on the stored fence position. A new fence starts at the minimum radius
        // (progress 0) and centres on the latlng extra.
        if (isEditFence == true) {
            initOverlay(mDeviceLatLng);
        } else {
            if (mSeekBar != null) {
                setFenceRadius(MIN);
            }
            if (mLat.mLatLng != null) {
                mDeviceLatLng = new MyLatLng(mLat.mLatLng.latitude, mLat.mLatLng.longitude);
                // A zero latitude counts as no position; the user location then becomes the centre
                // without animating the camera.
                if (mLat.mLatLng.latitude == 0) {
                    mLatLng = mDeviceLatLng = GlobalData.getLatLng();
                } else {
                    initOverlay(mDeviceLatLng);
                }
            } else {
                mLatLng = mDeviceLatLng = GlobalData.getLatLng();
            }
        }


        mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

            @Override
            public void onCameraChange(MyCameraPosition cameraPosition) {
                // mCx stays 0 until updateFence first anchors the overlay, so camera moves before
                // the first draw do not change the centre.
                if (0 == mFenceView.mCx) {
                    return;
                }
                // The overlay circle stays at a fixed screen point; only its pixel radius is
                // recomputed for the new camera target and zoom.
                mLatLng = mMap.getTarget();
                if (mMap.getProjection().mProjection != null && mLatLng != null) {
                    updateFence(getFanceRadius());
                }
            }
        });
    }

    /**
     * Jumps to the start position at mScale and then draws. An edited fence's stored radius is
     * loaded into the seek bar first; otherwise the current seek-bar radius is drawn.
     */
    @Override
    public void onMapLoaded() {
        if (mMap.getProjection() != null) {
            if (mDeviceLatLng != null) {
                MyCameraUpdate update2 = new MyCameraUpdate();
                update2.newLatLngZoom(mDeviceLatLng, mScale);
                mMap.moveCamera(update2);
                if (mRadius != 0) {
                    mSeekBar.setProgress(mRadius - 200);
                    zoom(updateFence(mRadius));
                } else {
                    zoom(updateFence(getFanceRadius()));
                }
            } else if (GlobalData.getLatLng() != null) {
                MyCameraUpdate update2 = new MyCameraUpdate();
                update2.newLatLngZoom(GlobalData.getLatLng(), mScale);
                mMap.moveCamera(update2);
                zoom(updateFence(getFanceRadius()));
            }
        }
    }

    private void setFenceRadius(int value) {
        // Inverse of getFanceRadius: a radius of 500 m sets progress 300.
        mSeekBar.setProgress(value - 200);
    }

    private int getFanceRadius() {
        return mSeekBar.getProgress() + 200;
    }

    // Keeps the drawn fence radius between 1/8 and 1/4 of the screen width by zooming the map
    private void zoom(float screenRadius) {
        // 0 means the fence was not redrawn or no centre is known, which ends the zoom loop.
        if (screenRadius == 0) {
            return;
        }

        // Each call zooms one step and posts message 0 after 100 ms. The handler measures again
        // and calls back here, looping until the circle is inside the band. For example, a 1080 px
        // wide screen gives a band of 135..270 px.
        if (screenRadius > GlobalData.mScreenWidth / 4) {
            MyCameraUpdate update = new MyCameraUpdate();
            mMap.moveCamera(update.zoomOut());
            sendMessageDelayed(mHandler, 0, 100);
        } else if (screenRadius < GlobalData.mScreenWidth / 8) {
            MyCameraUpdate update = new MyCameraUpdate();
            mMap.moveCamera(update.zoomIn());
            sendMessageDelayed(mHandler, 0, 100);
        }
    }

    /**
     * Message 1 closes the progress dialog and shows the no-result toast. Any other message
     * continues the zoom loop, using the current fence radius in meters at the centre.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                closeProgressDialog();
                showToast(mLanguageUtil.getString("fence_search_no_result"));
                return;
            }
            // Drops any queued step so that only one zoom step is pending at a time.
            removeMessages(0);
            zoom(MapUtil.metersToEquatorPixels(mMap, mLatLng, mFenceView.mRadiusText));
        }
    };

    /**
     * Converts a radius in meters into screen pixels at the current centre and draws it on the
     * overlay, returning the pixel radius.
     */
    private float updateFence(int radius) {
        if (mMap == null || mLatLng == null) {
            return 0;
        }
        int metersToEquatorPixels = MapUtil.metersToEquatorPixels(mMap, mLatLng, radius);

        // Returns 0 when the overlay already shows this radius at this pixel size, which stops the
        // zoom loop.
        if (mFenceView.mCx > 0 && mFenceView.mRadiusText == radius && mFenceView.mRadius == metersToEquatorPixels) {
            return 0;
        }
        Point mappoint = mMap.getProjection().toScreenLocation(mMap.getTarget());
        // The overlay centre is anchored only once, at the screen point of the camera target, and
        // stays there afterwards.
        if (mFenceView.mCx == 0 && mFenceView.mCy == 0) {
            mFenceView.mCx = mappoint.x;
            mFenceView.mCy = mappoint.y;
            mFenceView.setXY();
        }

        mFenceView.mRadiusText = radius;
        mFenceView.mRadius = metersToEquatorPixels;
        mFenceView.postInvalidate();
        return mFenceView.mRadius;
    }

    /**
     * Animates to the position without changing the zoom.
     */
    private void moveAnimateCamera(MyLatLng latlng) {
        MyCameraUpdate update2 = new MyCameraUpdate();
        update2.newLatLng(latlng);
        mMap.animateCamera(update2);
    }

    /**
     * Makes the given position the fence centre and animates the camera there; a null position
     * changes nothing.
     */
    public void initOverlay(MyLatLng latlng) {
        if (latlng == null)
            return;

        if (mMarkerStart != null) {
            mMarkerStart.remove();
        }

        mLatLng = latlng;
        MyCameraUpdate update = new MyCameraUpdate();
        update.newLatLng(latlng);
        mMap.animateCamera(update);
    }

    /**
     * Every flag is checked on each event, so one handler serves the car-list, save and add
     * replies.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetMyCarList"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                setMyCarListPop((List<MyCarBean>) event.getData().getData());
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetMyCarList"))) {
            closeProgressDialog();
        }

        if (event.flag.equals(C.message.getSuccessFlag("GeoSave"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                setResult(RESULTCODE);
                finish();
            } else if (event.getCode() == 5019) {
                showToast(event.getData().msg);
                setResult(RESULTCODE);
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GeoSave"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }


        if (event.flag.equals(C.message.getSuccessFlag("AddFence"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast(event.getData().msg);
                setResult(RESULTCODE);
                finish();
            } else if (event.getCode() == 5019) {
                showToast(event.getData().msg);
                setResult(RESULTCODE);
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("AddFence"))) {
            closeProgressDialog();
            // A failed add shows a fixed error text rather than a server message.
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }


    /**
     * Pre-ticks cars whose IMEI is already linked; when nothing is linked, the received selection
     * flags are kept as they are.
     */
    private void setMyCarListPop(List<MyCarBean> myCarList) {
        if (mImeis != null && mImeis.size() > 0) {
            for (int i = 0; i < myCarList.size(); i++) {
                myCarList.get(i).setSelected(false);
                for (int j = 0; j < mImeis.size(); j++) {
                    if (myCarList.get(i).getImei().equals(mImeis.get(j))) {
                        myCarList.get(i).setSelected(true);
                    }
                }
            }
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.pop_device_add_fence, null);
        RecyclerView rvVehicle = (RecyclerView) view.findViewById(R.id.rvVehicle);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvSure = (TextView) view.findViewById(R.id.tvSure);


        fenceRelateVehicleAdapter = new FenceRelateVehicleAdapter(getApplicationContext(), myCarList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvVehicle.setAdapter(fenceRelateVehicleAdapter);
        rvVehicle.setLayoutManager(layoutManager);
        rvVehicle.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside the popup closes it without changing
        // the selection.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(findViewById(R.id.ll_select), Functions.dip2px(this, 0), Functions.dip2px(this, 0));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                // Cancel discards the choice; mImeis and mCancleImeis stay unchanged.
                selectImei = new ArrayList<>();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPopupWindow.dismiss();
                selectImei = fenceRelateVehicleAdapter.getSelectImei();
                // The linked cars the new selection leaves out are taken off the fence on save; a car
                // ticked again stays on it.
                for (String imei : mImeis) {
                    if (!selectImei.contains(imei) && !mCancleImeis.contains(imei)) {
                        mCancleImeis.add(imei);
                    }
                }
                mCancleImeis.removeAll(selectImei);
                // The linked list becomes exactly the ticked cars. An empty selection leaves no
                // vehicles, which saveFence then rejects.
                mImeis.clear();
                if (selectImei != null && selectImei.size() > 0) {
                    mImeis.addAll(selectImei);
                }
            }
        });


    }

    /**
     * Last confirmed popup selection, reset to empty by Cancel.
     */
    private List<String> selectImei = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
