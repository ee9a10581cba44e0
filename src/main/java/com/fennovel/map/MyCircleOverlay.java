package com.fennovel.map;

import com.baidu.mapapi.map.Overlay;

/**
 * A circle on the map (see {@link Map#drawCircle}).
 */
public class MyCircleOverlay {
    /**
     * Held so this circle can be removed without clearing the map.
     */
    private final Overlay mCircle;

    MyCircleOverlay(Overlay circle) {
        mCircle = circle;
    }

    /** Removes the circle; nothing happens if the map was cleared meanwhile. */
    public void remove() {
        mCircle.remove();
    }
}
