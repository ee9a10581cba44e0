package com.fennovel.map.listener;

import com.fennovel.map.MyCameraPosition;

/**
 * Told when the map camera changed.
 */
public interface OnCameraChangeListener {
    void onCameraChange(MyCameraPosition cameraPosition);
}
