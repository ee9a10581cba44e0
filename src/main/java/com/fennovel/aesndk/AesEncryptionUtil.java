/*
 * Declares three static native methods that take or return byte arrays. The native library is
 * loaded once, when the class initializes, and the class cannot be instantiated.
 */
package com.fennovel.aesndk;

/**
 * aes加密工具类
 */
public class AesEncryptionUtil {
    static {
        // If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize.
        System.loadLibrary("aes-native-lib");
    }

    private AesEncryptionUtil() {

    }

    /**
     * 加密指令
     *
     * @param commandId 指令id
     */
    public native static byte[] encryptCommand(int commandId);

    /**
     * 解密指令
     */
    public native static byte[] decryptCommand(byte[] data);

    /**
     * 获取token指令
     */
    public native static byte[] fetchTokenCommand();
}
