package com.fennovel.map;

/**
 * The map camera reported to {@link com.fennovel.map.listener.OnCameraChangeListener}: its centre in
 * map coordinates and its zoom level.
 */
public class MyCameraPosition {
    public final MyLatLng target;
    public final float zoom;

    MyCameraPosition(MyLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
