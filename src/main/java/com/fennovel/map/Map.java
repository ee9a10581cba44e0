package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.fennovel.map.listener.OnRoutePlanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's map over the Baidu map SDK. A screen makes one with {@code new Map()}, puts its view in
 * the layout with {@link #getMap} and draws in map coordinates (see {@link MyLatLng}). The map keeps
 * what is put on it until {@link #clear}, reports camera changes, marker clicks and the end of its
 * first layout, and shows the phone's own position (from the location SDK) on request.
 * Also fronts the SDK's reverse geocoding, driving routes, street panorama and in-app navigation.
 */
public class Map {
    /** Activities of the navigation screens; they add and remove themselves. */
    public static List<Activity> activityList = new ArrayList<>();
    /** Zoom level that {@link #location} zooms in to at least (street level). */
    private static final float LOCATE_ZOOM = 16;
    /** Radius of the accuracy circle of {@link #drawCircle}, in metres. */
    private static final int CIRCLE_RADIUS = 500;
    /**
     * Opaque ARGB blue for the route line, the phone's dot and its label; drawCircle fills with
     * the same RGB at alpha 0x33.
     */
    private static final int ROUTE_COLOR = 0xff1e88e5;
    /** The navigation route, in map coordinates; kept for the process, like the navigation SDK's. */
    private static boolean sNaviInited;
    /**
     * Static, so a Map made for the navigation screen draws the route planned through another Map;
     * both stay null until routeplanToNavi gets both points.
     */
    private static MyLatLng sNaviStart, sNaviEnd;

    /** The map's view, once {@link #getMap} or {@link #getNavigationView} made it. */
    public View mMapView;
    /** Label of the phone's own marker. */
    public String locationString;
    /**
     * The same object as mMapView; replaced by every getMap call, along with mBaiduMap.
     */
    private MapView mView;
    private BaiduMap mBaiduMap;
    private PanoramaView mPanoramaView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsShowPhone;
    private MyLatLng mPhoneLatLng;
    /**
     * At most one phone marker exists, because showPhone removes the old one before adding a new
     * one.
     */
    private Marker mPhoneMarker;
    private OnLocationListener mLocationListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnJumpToNavigatorListener mJumpListener;
    /**
     * Set by getNavigationView; onBackPressed finishes it.
     */
    private Activity mNaviActivity;

    /** Makes the map view and puts it in the container (if any) as its first, full-size child. */
    public View getMap(Activity activity, View container, Bundle savedInstanceState) {
        // Each call makes a fresh map, so overlays and listeners set on an earlier one do not
        // carry over. The listener and overlay methods below use mBaiduMap and must come after
        // this call.
        mView = new MapView(activity);
        mBaiduMap = mView.getMap();
        mMapView = mView;
        // The container must be a ViewGroup. Index 0 keeps its other children drawn above the map.
        if (container != null) {
            ((ViewGroup) container).addView(mView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only the end of a change is reported, so drag frames never reach the listener; camera
        // moves made by apply end here too.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (mCameraChangeListener != null) {
                    // Carries no data; the listener reads getTarget and getZoom.
                    mCameraChangeListener.onCameraChange(new MyCameraPosition());
                }
            }
        });
        return mView;
    }

    /** The callback runs on the main thread after the current work (the map is ready at once). */
    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        // Posted although the map is ready, so the callback never runs inside the caller's own
        // setup code.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMapReady();
                }
            }
        });
    }

    /** Runs once the map view has been laid out with a size (at once, posted, if it already has). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // A null callback clears the SDK's callback.
        mBaiduMap.setOnMapLoadedCallback(callback == null ? null : new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * True until getMap has run.
     */
    public boolean isNull() {
        return mBaiduMap == null;
    }

    /** The stand-in map view draws no zoom controls, so there are none to hide. */
    public void hideZoomControls() {
    }

    /**
     * Returned as Object; callers cast it to BaiduMap for SDK calls not wrapped here.
     */
    public Object getMainMap() {
        return mBaiduMap;
    }

    /** Centres the map on a point, zooming in to street level if it is further out; null is ignored. */
    public void location(MyLatLng latLng) {
        if (latLng != null && mBaiduMap != null) {
            // Zooms in but never out: at zoom 12 the camera goes to 16, at 18 it stays at 18.
            moveCamera(new MyCameraUpdate().newLatLngZoom(latLng, Math.max(getZoom(), LOCATE_ZOOM)));
        }
    }

    /**
     * Locates the phone once; the result goes to the location listener and, while
     * {@link #setIsShowPhone} is on, a marker (tagged "marker" = "1", labelled with
     * {@link #locationString}) shows it.
     */
    public void myLocation() {
        // Before getMap nothing is located, and the listener hears nothing.
        if (mView == null) {
            return;
        }
        // Each call starts its own one-shot client, so overlapping calls each report.
        new MyLocation(mView.getContext(), new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng latLng, String addr) {
                // Kept even while hidden, so a later setIsShowPhone(true) draws the last fix.
                mPhoneLatLng = latLng;
                showPhone();
                if (mLocationListener != null) {
                    mLocationListener.onLocationResult(latLng, addr);
                }
            }
        }).onLocation();
    }

    public void setIsShowPhone(boolean isShowPhone) {
        mIsShowPhone = isShowPhone;
        // Passing false removes the marker at once.
        showPhone();
    }

    public void setOnLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    private void showPhone() {
        // Also redrawing on every call picks up a changed locationString.
        if (mPhoneMarker != null) {
            mPhoneMarker.remove();
            mPhoneMarker = null;
        }
        if (mIsShowPhone && mPhoneLatLng != null && mBaiduMap != null) {
            mPhoneMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(mPhoneLatLng.mLatLng).icon(phoneIcon()));
            Bundle tag = new Bundle();
            // This tag lets a marker click listener tell the phone's marker from markers made by
            // addMarker.
            tag.putString("marker", "1");
            mPhoneMarker.setExtraInfo(tag);
        }
    }

    /** A blue dot under the label. */
    private BitmapDescriptor phoneIcon() {
        // Needs mView; showPhone only calls this once mBaiduMap is set, and getMap sets the two
        // together.
        Context context = mView.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        TextView label = new TextView(context);
        label.setText(locationString == null ? "" : locationString);
        label.setTextColor(ROUTE_COLOR);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ROUTE_COLOR);
        // A 14 dp dot with a 2 dp white ring: at density 3 these are 42 px and 6 px.
        dot.setStroke((int) (2 * density), Color.WHITE);
        dot.setSize((int) (14 * density), (int) (14 * density));
        // The dot is the bottom drawable, so the label sits above it.
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot);
        // Rendered now; a later change of locationString shows only at the next showPhone.
        return BitmapDescriptorFactory.fromView(label);
    }

    /** Adds a marker; null when there is no map or no position. */
    public MyMarker addMarker(MyMarkerOptions options) {
        // options must be non-null.
        if (mBaiduMap == null || options.mPosition == null) {
            return null;
        }
        Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(options.mPosition.mLatLng)
                .icon(options.mIcon == null ? null : options.mIcon.mBitmapDescriptor));
        // Keeps the position given, not one read back from the SDK.
        return new MyMarker(marker, options.mPosition);
    }

    public MyPolyline addPolyline(MyPolylineOptions options) {
        // Width is rounded to whole pixels: 5.5 becomes 6.
        return new MyPolyline((Polyline) mBaiduMap.addOverlay(new PolylineOptions().points(toLatLngs(options.mPoints))
                .width(Math.round(options.mWidth)).color(options.mColor)));
    }

    /** Draws a translucent accuracy circle of {@value #CIRCLE_RADIUS} m around a point; null for no point. */
    public MyCircleOverlay drawCircle(MyLatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new MyCircleOverlay(mBaiduMap.addOverlay(new CircleOptions().center(latLng.mLatLng)
                .radius(CIRCLE_RADIUS).fillColor(0x331e88e5)));
    }

    /** Removes everything drawn and the info window; the phone's marker is drawn again if shown. */
    public void clear() {
        // This also removes the phone marker, so the reference is dropped and the marker redrawn.
        // MyMarker, MyPolyline and MyCircleOverlay objects made earlier now refer to removed
        // overlays.
        mBaiduMap.clear();
        mPhoneMarker = null;
        showPhone();
    }

    /** Never null; its {@code mProjection} is null until the map view has been laid out. */
    public MyProjection getProjection() {
        return new MyProjection(mBaiduMap == null ? null : mBaiduMap.getProjection());
    }

    public void moveCamera(MyCameraUpdate update) {
        // NaN means the call gives no zoom of its own.
        apply(update, Float.NaN);
    }

    /** The stand-in map has no animation: the camera moves at once, as with moveCamera. */
    public void animateCamera(MyCameraUpdate update) {
        apply(update, Float.NaN);
    }

    /** Moves the camera as the update says, at the given zoom level. */
    public void animateCamera(MyCameraUpdate update, int zoom) {
        // This zoom replaces the update's zoom, but its step still applies: 15 with zoomIn gives
        // 16.
        apply(update, zoom);
    }

    private void apply(MyCameraUpdate update, float zoom) {
        if (mBaiduMap == null || update == null) {
            return;
        }
        MapStatus s = mBaiduMap.getMapStatus();
        // The zoom comes from the argument first, then the update, then the current map. The step
        // is added last: current 14 with zoomOut gives 13.
        float z = !Float.isNaN(zoom) ? zoom : Float.isNaN(update.mZoom) ? s.zoom : update.mZoom;
        // Without a target the centre stays put.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(update.mTarget == null ? s.target : update.mTarget.mLatLng).zoom(z + update.mZoomBy).build()));
    }

    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mBaiduMap.setMaxAndMinZoomLevel(max, min);
    }

    public float getZoom() {
        return mBaiduMap.getMapStatus().zoom;
    }

    public void zoomOut() {
        moveCamera(new MyCameraUpdate().zoomOut());
    }

    /** The camera centre. */
    public MyLatLng getTarget() {
        // In map coordinates, as MyLatLng holds them.
        LatLng target = mBaiduMap.getMapStatus().target;
        return new MyLatLng(target.latitude, target.longitude);
    }

    /** Hears every camera change made in code and the end of each drag. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /** Hears taps on markers (the phone's marker included). */
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        // Null removes the listener. A new MyMarker is made for each click, so compare markers by
        // position or extra info, not by identity. Returning true consumes the click.
        mBaiduMap.setOnMarkerClickListener(listener == null ? null : new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng p = marker.getPosition();
                return listener.onMarkerClick(new MyMarker(marker, new MyLatLng(p.latitude, p.longitude)));
            }
        });
    }

    /**
     * Shows a view over a point, lifted by -yOffset pixels (a negative offset puts it above the
     * point); without a view or a point, the current window is hidden.
     */
    public void showWindowInfo(MyLatLng latLng, View view, int yOffset) {
        if (view == null || latLng == null) {
            hideInfoWindow();
        } else {
            mBaiduMap.showInfoWindow(new InfoWindow(view, latLng.mLatLng, yOffset));
        }
    }

    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    /** Reverse geocodes a map point; the address (empty when there is none) arrives on the main thread. */
    public static void getAddress(Context context, MyLatLng latLng, final OnGetAddressCallback callback) {
        // A new coder for each call, destroyed in its own result, so each coder serves one
        // request.
        final GeoCoder coder = GeoCoder.newInstance();
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Destroyed before the callback, so a throwing callback still frees it.
                coder.destroy();
                // callback must be non-null.
                callback.onGetAddress(result.getAddress() == null ? "" : result.getAddress());
            }
        });
        coder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng == null ? null : latLng.mLatLng));
    }

    /** Straight-line (great-circle) distance in kilometres (the find-car screen shows it as km). */
    public double getDistance(LatLng first, LatLng second) {
        // DistanceUtil gives metres: 2500 m becomes 2.5 km.
        return DistanceUtil.getDistance(first, second) / 1000;
    }

    /**
     * Plans a driving route (every mode is answered with the driving route) between two map points,
     * draws it with a start and an end marker, fits the camera to it when asked, and reports its
     * length in metres; without both points the callback hears onFailure.
     */
    public void routePlan(MyLatLng start, MyLatLng end, final int startIcon, final int endIcon, int mode,
                          final boolean zoomToSpan, final OnRoutePlanCallback callback) {
        final RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                search.destroy();
                // Only the first route line is drawn and reported.
                List<DrivingRouteLine> lines = result.getRouteLines();
                // The map check covers a call made before getMap.
                if (lines == null || lines.isEmpty() || mBaiduMap == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                // The first and last waypoints get the start and end markers.
                List<LatLng> points = lines.get(0).getWayPoints();
                mBaiduMap.addOverlay(new PolylineOptions().points(points).width(10).color(ROUTE_COLOR));
                mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(startIcon)));
                mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(endIcon)));
                if (zoomToSpan) {
                    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                    for (LatLng p : points) {
                        bounds.include(p);
                    }
                    // Fits the bounds of every waypoint, with no padding added.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
                }
                if (callback != null) {
                    callback.onSuccess(lines.get(0).getDistance());
                }
            }
        });
        search.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(start == null ? null : start.mLatLng))
                .to(PlanNode.withLocation(end == null ? null : end.mLatLng)));
    }

    /** Initialises the stand-in navigation at once: initStart, a successful auth, initSuccess. */
    public void initNavigation(Activity activity, OnMyNaviInitListener initListener, OnJumpToNavigatorListener jumpListener) {
        // Kept for routeplanToNavi's answer.
        mJumpListener = jumpListener;
        initListener.initStart();
        // Reports code 0 with "ok" as the auth result. initListener must be non-null.
        initListener.onAuthResult(0, "ok");
        // Static: after one init, every Map reports isNaviInited true.
        sNaviInited = true;
        initListener.initSuccess();
    }

    /** The stand-in navigation speaks no guidance, so there is no voice engine to set up. */
    public void initSetting(String ttsAppId) {
    }

    public boolean isNaviInited() {
        return sNaviInited;
    }

    /**
     * Plans the navigation route from a map point to a GPS point; the jump listener then hears
     * onJumpToNavigator (or onRoutePlanFailed without both points) on the main thread.
     */
    public void routeplanToNavi(Activity activity, MyLatLng start, MyLatLng endGps) {
        // Without both points the stored route is left as it was.
        final boolean planned = start != null && endGps != null;
        if (planned) {
            sNaviStart = start;
            // start is already in map coordinates; only the GPS end is converted.
            sNaviEnd = endGps.gpsConversion(endGps);
        }
        // Posted, so the listener hears only after this call returns, though the answer is known
        // now.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mJumpListener != null) {
                    if (planned) {
                        mJumpListener.onJumpToNavigator();
                    } else {
                        mJumpListener.onRoutePlanFailed();
                    }
                }
            }
        });
    }

    /** The guidance view of the planned route: a map showing the route, fitted to the view. */
    public View getNavigationView(Activity activity) {
        mNaviActivity = activity;
        // No container: the caller places the returned view.
        getMap(activity, null, null);
        drawNavigation();
        return mView;
    }

    /** Moves the navigation destination to a new GPS point and redraws the route. */
    public void resetNavigation(MyLatLng endGps) {
        // endGps must be non-null. Without a map, the next getNavigationView draws the new end.
        sNaviEnd = endGps.gpsConversion(endGps);
        if (mBaiduMap != null) {
            drawNavigation();
        }
    }

    private void drawNavigation() {
        // Clearing first makes the redraw replace the old route instead of stacking on it; it also
        // removes anything else drawn.
        clear();
        // Zooms to the route and reports to no callback; mode 1 has no effect.
        routePlan(sNaviStart, sNaviEnd, 0, 0, 1, true, null);
    }

    public void initPanorama(Activity activity, View panoramaView, Bundle savedInstanceState) {
        // Other view types are ignored, and the panorama methods then do nothing.
        if (panoramaView instanceof PanoramaView) {
            mPanoramaView = (PanoramaView) panoramaView;
        }
    }

    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
        if (mPanoramaView != null) {
            mPanoramaView.setPanoramaViewListener(callback);
        }
    }

    /** A panorama can be shown for any real point once a panorama view is set. */
    public boolean isHavePanorama(MyLatLng latLng) {
        // (0, 0) counts as no position.
        return mPanoramaView != null && latLng != null && (latLng.latitude != 0 || latLng.longitude != 0);
    }

    public void showPanoramaView() {
        if (mPanoramaView != null) {
            mPanoramaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Longitude comes first and is passed on in that order.
     */
    public void showPanorama(double longitude, double latitude) {
        if (mPanoramaView != null) {
            mPanoramaView.setPanorama(longitude, latitude);
        }
    }

    // The stand-in map has no rendering thread, tiles or sensors: there is nothing to start, stop,
    // pause or resume, and nothing to rebuild on a configuration change.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Only the latest map view is destroyed.
     */
    public void onDestroy() {
        if (mView != null) {
            mView.onDestroy();
        }
    }

    /** Back on the navigation screen ends the navigation and closes that screen. */
    public void onBackPressed() {
        if (mNaviActivity != null) {
            mNaviActivity.finish();
        }
    }

    /** Key handling of the navigation screen: the activity's own answer stands. */
    public boolean onKeyDown(int keyCode, KeyEvent event, boolean superResult) {
        return superResult;
    }

    /**
     * points must be non-null; the order is kept.
     */
    static List<LatLng> toLatLngs(List<MyLatLng> points) {
        List<LatLng> list = new ArrayList<>();
        for (MyLatLng p : points) {
            list.add(p.mLatLng);
        }
        return list;
    }
}
