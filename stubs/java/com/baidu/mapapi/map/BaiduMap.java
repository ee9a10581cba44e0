// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView - its camera, overlays, info
// window and listeners. The camera is Web-Mercator: the world is 256 dp wide at zoom 0 and doubles
// with each zoom level; zoom runs from 4 to 21 unless setMaxAndMinZoomLevel narrows it. A new map
// looks at Beijing (39.915, 116.404) at zoom 12, the SDK's default. Camera changes take effect at
// once (no animation); the status listener hears each programmatic change and the end of each drag.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final MapView mView;
    final List<Overlay> mOverlays = new ArrayList<>();
    final Projection mProjection = new Projection(this);
    InfoWindow mInfoWindow;
    OnMarkerClickListener mMarkerClickListener;
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private float mMaxZoom = 21, mMinZoom = 4;
    private boolean mLoaded;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapStatusChangeListener mStatusListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    BaiduMap(MapView view) {
        mView = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
        mView.invalidate();
    }

    void toTop(Overlay overlay) {
        mOverlays.remove(overlay);
        mOverlays.add(overlay);
        mView.invalidate();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        hideInfoWindow();
        mView.invalidate();
    }

    /** Null until the map view has been laid out with a size, as in the SDK before the map loads. */
    public Projection getProjection() {
        return mLoaded ? mProjection : null;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.mBounds != null ? fit(update.mBounds) : update.mStatus;
        if (status != null) {
            move(status.target == null ? mStatus.target : status.target, status.zoom, true);
        }
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        move(mStatus.target, mStatus.zoom, false);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        mInfoWindow = window;
        if (window.mView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) window.mView.getParent()).removeView(window.mView);
        }
        mView.addView(window.mView);
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow.mView);
            mInfoWindow = null;
        }
    }

    /** The callback runs once the map has a size; set later, it runs at once (posted). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded) {
            fireLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    void onSizeChanged() {
        if (!mLoaded && mView.getWidth() > 0 && mView.getHeight() > 0) {
            mLoaded = true;
            fireLoaded();
        }
    }

    private void fireLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadedCallback != null) {
                    mLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    void move(LatLng target, float zoom, boolean notify) {
        mStatus = new MapStatus(target, Math.max(mMinZoom, Math.min(mMaxZoom, zoom)));
        mView.requestLayout();
        mView.invalidate();
        if (notify && mStatusListener != null) {
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    /** Moves the camera so that the screen point (x, y) comes to the centre. */
    void centreOn(float x, float y, boolean notify) {
        move(fromScreen(x, y), mStatus.zoom, notify);
    }

    private MapStatus fit(LatLngBounds bounds) {
        double[] ne = world(bounds.northeast.latitude, bounds.northeast.longitude, 0);
        double[] sw = world(bounds.southwest.latitude, bounds.southwest.longitude, 0);
        double dx = Math.max(Math.abs(ne[0] - sw[0]), 1e-9), dy = Math.max(Math.abs(ne[1] - sw[1]), 1e-9);
        // The box fills at most 80% of the view in both directions.
        double zoom = Math.log(Math.min(0.8 * width() / dx, 0.8 * height() / dy)) / Math.log(2);
        double[] c = {(ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2};
        return new MapStatus(fromWorld(c[0], c[1], 0), (float) Math.floor(zoom));
    }

    float dp(float value) {
        return value * mView.getResources().getDisplayMetrics().density;
    }

    private int width() {
        DisplayMetrics m = mView.getResources().getDisplayMetrics();
        return mView.getWidth() > 0 ? mView.getWidth() : m.widthPixels;
    }

    private int height() {
        DisplayMetrics m = mView.getResources().getDisplayMetrics();
        return mView.getHeight() > 0 ? mView.getHeight() : m.heightPixels;
    }

    double worldSize(double zoom) {
        return dp(256) * Math.pow(2, zoom);
    }

    double[] world(double lat, double lng, double zoom) {
        double size = worldSize(zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return new double[]{(lng + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    LatLng fromWorld(double x, double y, double zoom) {
        double size = worldSize(zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    double[] toScreen(double lat, double lng) {
        double[] p = world(lat, lng, mStatus.zoom);
        double[] c = world(mStatus.target.latitude, mStatus.target.longitude, mStatus.zoom);
        return new double[]{p[0] - c[0] + width() / 2.0, p[1] - c[1] + height() / 2.0};
    }

    LatLng fromScreen(double x, double y) {
        double[] c = world(mStatus.target.latitude, mStatus.target.longitude, mStatus.zoom);
        return fromWorld(x - width() / 2.0 + c[0], y - height() / 2.0 + c[1], mStatus.zoom);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Only the finish callback here; the SDK's listener also has onMapStatusChangeStart and
     * onMapStatusChange.
     */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }
}
