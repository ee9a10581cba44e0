package com.fennovel.app.utils;

/**
 * Text checks of the password screens.
 */
public class Functions {

    /**
     * True when str is made of digits only, such as "123456"; false for null or "".
     */
    public static boolean isDigit(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only ASCII '0' to '9' pass. Full-width digits fail, unlike with Character.isDigit.
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
