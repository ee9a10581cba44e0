package com.fennovel.map;

/**
 * A change of the map camera, reported to {@link com.fennovel.map.listener.OnCameraChangeListener};
 * the listener reads the new camera from the map ({@link Map#getTarget}, {@link Map#getZoom}).
 */
public class MyCameraPosition {
    /**
     * Package-private: only Map makes these.
     */
    MyCameraPosition() {
    }
}
