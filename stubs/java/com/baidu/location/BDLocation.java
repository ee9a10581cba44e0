// Stand-in for the Baidu location SDK's BDLocation: one position fix of the phone. City and address
// are only filled when the client's option asked for addresses (setAddrType("all")), as in the SDK.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude, mLongitude;
    private final String mCity, mAddrStr;

    BDLocation(double latitude, double longitude, String city, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
