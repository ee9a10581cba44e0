package com.fennovel.app.common;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a text key (its first 8 UTF-8 bytes). encrypt gives upper-case
 * hex, safe in forms and urls.
 */
public class Des {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mKey;

    public Des(String key) {
        mKey = key;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec takes the first 8 key bytes. A key shorter than 8 UTF-8 bytes throws
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(mKey.getBytes(UTF8))));
        byte[] out = cipher.doFinal(text.getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Each byte becomes two digits, so a 16-byte cipher text gives 32 characters.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
