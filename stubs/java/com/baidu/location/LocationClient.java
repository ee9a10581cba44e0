// Stand-in for the Baidu location SDK's LocationClient: the phone's position device. Each start()
// delivers one fix, on the main thread, to the registered listeners. The phone stands at a fixed
// plausible default - Shenzhen civic centre, latitude 22.548, longitude 114.066, city "深圳市" -
// given in Baidu map (BD-09) coordinates, the form the app draws and stores the phone's position in.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final double sLatitude = 22.548, sLongitude = 114.066;
    private static final String sCity = "深圳市";
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        boolean addr = "all".equals(mOption.mAddrType);
        final BDLocation location = new BDLocation(sLatitude, sLongitude, addr ? sCity : null,
                addr ? String.format(Locale.US, "%s (%.5f, %.5f)", sCity, sLatitude, sLongitude) : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
