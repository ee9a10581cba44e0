package com.fennovel.map.listener;

/**
 * Receives the address of a reverse geocode (empty when there is none).
 */
public interface OnGetAddressCallback {
    /**
     * An empty string, not null, means no address was found.
     */
    void onGetAddress(String address);
}
