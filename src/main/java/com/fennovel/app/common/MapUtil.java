package com.fennovel.app.common;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;

import java.util.List;

/**
 * Camera and scale helpers over {@link Map}.
 */
public class MapUtil {

    /**
     * Fits the camera to all points (centred, the largest whole zoom level that shows them). The
     * stand-in map moves at once whether animated or not.
     */
    public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MyLatLng p : points) {
            builder.include(p.mLatLng);
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null && map.getMainMap() != null) {
            ((BaiduMap) map.getMainMap()).setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /**
     * Moves the camera so that an info window shown above a marker at {@code latLng} (lifted by
     * {@code markerHeight} pixels) is in the middle of the map view.
     */
    public static void moveMapWindowCenter(Map map, MyLatLng latLng, View window, int markerHeight) {
        MyProjection projection = map.getProjection();
        // The projection is null until the map is laid out, and then nothing moves.
        if (projection.mProjection == null || latLng == null) {
            return;
        }
        int height = window == null ? 0 : window.getHeight();
        // A window that has not been laid out reports height 0. Measuring it UNSPECIFIED gives its
        // natural height.
        if (height == 0 && window != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            window.measure(spec, spec);
            height = window.getMeasuredHeight();
        }
        Point point = projection.toScreenLocation(latLng);
        // Screen y grows downwards, so subtracting lifts the point: a 60 px marker and a 200 px
        // window move it 160 px up.
        point.y -= markerHeight + height / 2;
        map.animateCamera(new MyCameraUpdate().newLatLng(projection.fromScreenLocation(point)));
    }

    /**
     * The number of screen pixels that {@code meters} span at {@code latLng} with the current
     * camera (measured northwards), or 0 before the map is laid out.
     */
    public static int metersToEquatorPixels(Map map, MyLatLng latLng, int meters) {
        MyProjection projection = map.getProjection();
        if (projection.mProjection == null || latLng == null) {
            return 0;
        }
        Point centre = projection.toScreenLocation(latLng);
        // One degree of latitude is about 111,320 m, so 1000 m adds about 0.00898°. The step is
        // north because latitude degrees barely change length, unlike longitude.
        Point north = projection.toScreenLocation(new MyLatLng(latLng.latitude + meters / 111320.0, latLng.longitude));
        return Math.abs(centre.y - north.y);
    }
}
