/*
 * Produces a hex MD5 signature: a natively supplied key is hashed with a base string, and that
 * hash joins the trimmed region value and account number for a second hash.
 */
package com.fennovel.md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5KeyUtil {

    static {
        // The library must be loaded before getKey is called, and class initialization ensures
        // that.
        System.loadLibrary("md5-native-lib");
    }

    private Md5KeyUtil() {
    }

    public static String encode(String regionController, String accountNumber, String basicString) {
        String authCode = MD5(getKey() + basicString);
        return MD5((regionController.trim()) + accountNumber + authCode);
    }


    public static String MD5(String str) {
        // Null or empty input returns an empty string instead of a digest.
        if (str == null || "".equals(str)) {
            return "";
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masks to 0..255; values below 16, e.g. 10, gain a leading zero ("0a") so each
                // digest is 32 hex characters.
                int i = b & 0xff;
                if (i < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * 获取密钥
     */
    private native static String getKey();



}
