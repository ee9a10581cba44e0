package com.fennovel.map.listener;

/**
 * Result of a route plan: the route's length in metres, or a failure.
 */
public interface OnRoutePlanCallback {
    /**
     * distance is in metres, e.g. 1500 for a 1.5 km route.
     */
    void onSuccess(int distance);

    void onFailure();
}
