package com.fennovel.map.listener;

/**
 * Result of planning a navigation route: open the navigation screen, or the planning failed.
 */
public interface OnJumpToNavigatorListener {
    void onJumpToNavigator();

    /**
     * Called instead of onJumpToNavigator when no route could be planned.
     */
    void onRoutePlanFailed();
}
