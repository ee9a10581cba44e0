package com.fennovel.map.listener;

/**
 * Told when the map can be drawn on.
 */
public interface OnMapReadyCallback {
    /**
     * Drawing can start here; screen conversions wait for onMapLoaded.
     */
    void onMapReady();
}
