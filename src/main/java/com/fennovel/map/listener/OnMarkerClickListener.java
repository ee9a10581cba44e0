package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

/**
 * Told when a marker is tapped.
 */
public interface OnMarkerClickListener {
    boolean onMarkerClick(MyMarker marker);
}
