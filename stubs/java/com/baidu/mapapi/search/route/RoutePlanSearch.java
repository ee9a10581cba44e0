// Stand-in for the Baidu search SDK's RoutePlanSearch: route planning answered from the coordinates
// alone (no road network). The route leaves the start along its latitude to the destination's
// longitude, then runs along that meridian to the destination: three points, and its length is the
// haversine distance along them, rounded to whole metres. Without both ends there is no route.
// Results arrive on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng a = option.mFrom == null ? null : option.mFrom.mLocation;
        LatLng b = option.mTo == null ? null : option.mTo.mLocation;
        List<DrivingRouteLine> lines = null;
        if (a != null && b != null) {
            LatLng corner = new LatLng(a.latitude, b.longitude);
            double length = DistanceUtil.getDistance(a, corner) + DistanceUtil.getDistance(corner, b);
            lines = Collections.singletonList(new DrivingRouteLine(Arrays.asList(a, corner, b), (int) Math.round(length)));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
