package com.fennovel.app.common;

/**
 * Compacts a JSON reply before it is posted: drops the blanks between tokens and keeps every
 * string value as it is, so the result is still plain JSON.
 */
public class ZipUtils {

    public static String compress(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(json.length());
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                sb.append(c);
                // After a backslash, the next character is copied as is, so \" does not end the
                // string: "x \" y" is kept whole.
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                sb.append(c);
            } else if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
