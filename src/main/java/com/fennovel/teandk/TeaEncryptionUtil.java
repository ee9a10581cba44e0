/*
 * Wraps a native routine, from a library loaded at class initialization, that turns bytes into a
 * string.
 */
package com.fennovel.teandk;

public class TeaEncryptionUtil {

    static {
        System.loadLibrary("tea-native-lib");
    }

    private TeaEncryptionUtil() {
    }

    public static String encrypting(byte[] content) {
        return encryption(content);
    }

    private native static String encryption(byte[] content);
}
