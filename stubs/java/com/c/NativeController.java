// Stand-in for the native com.c.NativeController (the vendor's BLE command cipher, not available):
// encode8String gives the command bytes back as an upper-case hex string, unciphered.
package com.c;

public class NativeController {
    public static String encode8String(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
