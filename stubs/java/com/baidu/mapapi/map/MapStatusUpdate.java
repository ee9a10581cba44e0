// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, either a new status or a box of
// points to fit into the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus mStatus;
    final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        mStatus = status;
        mBounds = bounds;
    }
}
