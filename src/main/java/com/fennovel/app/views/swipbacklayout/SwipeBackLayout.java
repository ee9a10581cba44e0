package com.fennovel.app.views.swipbacklayout;

/**
 * Settings of the back swipe of a SwipeBackActivity: which screen edges start it. The activity
 * follows the drag itself.
 */
public class SwipeBackLayout {

    public static final int EDGE_LEFT = 1;

    private int mEdgeFlags = EDGE_LEFT;

    /** edgeFlags: EDGE_LEFT, or 0 for none. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    boolean isLeftEdgeTracked() {
        // Only the left edge bit is read; other bits are ignored.
        return (mEdgeFlags & EDGE_LEFT) != 0;
    }
}
