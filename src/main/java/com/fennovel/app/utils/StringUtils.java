package com.fennovel.app.utils;

/**
 * Text layout helpers.
 */
public class StringUtils {

    /**
     * Puts a space after every four characters: "868120301234567" gives "8681 2030 1234 567".
     * null gives "".
     */
    public static String addBlankInto4str(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // i > 0 keeps a space off the front. A length divisible by four gets no trailing
            // space: "12345678" gives "1234 5678".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }
}
