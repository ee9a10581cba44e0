package com.fennovel.scan;

/**
 * Delegate of a JimiScanView.
 */
public interface IJimiScanResult {

    /** The text of a code found in the scan box. */
    void onScanQRCodeSuccess(String result);

    /** The camera picture became too dark (true) or bright enough again (false). */
    void onCameraAmbientBrightnessChanged(boolean isDark);

    /** The camera could not be opened. */
    void onScanQRCodeOpenCameraError();
}
