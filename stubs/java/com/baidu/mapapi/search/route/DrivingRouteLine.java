// Stand-in for the Baidu search SDK's DrivingRouteLine: the points of a route and its length.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {
    private final List<LatLng> mWayPoints;
    private final int mDistance;

    DrivingRouteLine(List<LatLng> wayPoints, int distance) {
        mWayPoints = wayPoints;
        mDistance = distance;
    }

    public List<LatLng> getWayPoints() {
        return mWayPoints;
    }

    /** Length in metres. */
    public int getDistance() {
        return mDistance;
    }
}
