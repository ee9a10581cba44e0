package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

/**
 * Receives the phone's position (map coordinates) and its address.
 */
public interface OnLocationListener {
    /**
     * latLng is in map coordinates, so MyProjection can convert it directly.
     */
    void onLocationResult(MyLatLng latLng, String addr);
}
