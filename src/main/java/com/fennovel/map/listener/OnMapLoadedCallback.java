package com.fennovel.map.listener;

/**
 * Told once the map view has been laid out (its projection works from then on).
 */
public interface OnMapLoadedCallback {
    /**
     * From here on, MyProjection's conversions can be used.
     */
    void onMapLoaded();
}
