// Stand-in for Huawei HMS's ConnectionResult: why a connection failed (never made here: connecting
// does not fail).
package com.huawei.hms.api;

public class ConnectionResult {
    private ConnectionResult() {
    }

    public int getErrorCode() {
        return 0;
    }
}
