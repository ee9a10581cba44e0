package com.belverio.bl.ble.common.utils;

/**
 * Conversions between bytes and the upper-case hex strings the BLE code logs and compares.
 */
public class TypeConvert {

    /** Upper-case hex of the bytes, two digits each; null for null or empty input. */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // The mask drops sign extension: -1 (0xFF) gives "FF", and 0x0A gives "0A".
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    /** Bytes of a hex string (either case, two digits a byte); null for null or empty input. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // An odd length drops the last digit: "ABC" gives one byte, 0xAB. A non-hex digit throws
        // NumberFormatException.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Values above 127 wrap: "FF" parses to 255, and the cast makes it -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The eight bits of b as "0"/"1"; index i holds bit i (bit 0 = least significant). */
    public static String[] byteToBitStrings(byte b) {
        String[] bits = new String[8];
        for (int i = 0; i < 8; i++) {
            // For example, 0x05 gives {"1","0","1","0","0","0","0","0"}.
            bits[i] = ((b >> i) & 1) == 1 ? "1" : "0";
        }
        return bits;
    }
}
