// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client reads only the
// address type; the other settings are accepted as the SDK takes them.
package com.baidu.location;

public class LocationClientOption {
    String mAddrType;

    public void setOpenGps(boolean openGps) {
    }

    public void setServiceName(String serviceName) {
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }
}
