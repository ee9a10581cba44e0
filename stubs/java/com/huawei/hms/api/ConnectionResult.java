// Stand-in for Huawei HMS's ConnectionResult: why a connection failed (never happens here).
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
