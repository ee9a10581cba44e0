package com.fennovel.httpcrypt.utils;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of a web api url: the digest (named by method, e.g. "md5") of
 * secret + key1 + value1 + key2 + value2 ... + secret, keys in ascending order, as upper-case hex.
 */
public class HttpCrypto {

    private static HttpCrypto sInstance;

    private HttpCrypto() {
    }

    public static synchronized HttpCrypto getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpCrypto();
        }
        return sInstance;
    }

    public String signRequest(Map<String, String> params, String secret, String method) {
        StringBuilder sb = new StringBuilder(secret);
        // The TreeMap sorts keys in ascending string order. For example, {b=2, a=1} with secret S
        // signs "Sa1b2S". A null value adds nothing, while a null key throws.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append(secret);
        try {
            // Hashed as UTF-8, so non-ASCII values sign the same on every device.
            byte[] digest = MessageDigest.getInstance(method).digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two upper-case hex digits per byte, so an md5 digest gives 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
