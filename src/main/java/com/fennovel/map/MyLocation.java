/*
 * Each onLocation call makes its own location client, with GPS on and the address requested; the
 * first reading received stops that client and goes to the listener with its address string.
 */
package com.fennovel.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennovel.map.listener.OnLocationListener;

/**
 * Locates the phone once with the location SDK and reports its position (map coordinates) and
 * address to the listener on the main thread.
 */
public class MyLocation {
    private final Context mContext;
    private final OnLocationListener mListener;

    public MyLocation(Context context, OnLocationListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void onLocation() {
        final LocationClient client = new LocationClient(mContext.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Address type "all" asks the SDK to fill in the address that getAddrStr returns.
        option.setAddrType("all");
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping before reporting keeps each call to a single fix.
                client.stop();
                // The SDK's latitude and longitude are passed on as given, with no gpsConversion.
                mListener.onLocationResult(new MyLatLng(location.getLatitude(), location.getLongitude()), location.getAddrStr());
            }
        });
        client.start();
    }
}
