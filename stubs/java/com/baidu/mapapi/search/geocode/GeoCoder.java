// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding answered from the coordinates
// alone (no network). The address is the point written out, e.g. "22.54321°N, 114.05432°E"; a
// request without a location answers with a null address. Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option.mLocation;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p == null ? null : String.format(Locale.US,
                "%.5f°%s, %.5f°%s", Math.abs(p.latitude), p.latitude < 0 ? "S" : "N",
                Math.abs(p.longitude), p.longitude < 0 ? "W" : "E"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
