package com.fennovel.app.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Unit conversions and number formats shown on screen.
 */
public class CalcUtils {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel instead of cutting the fraction off.
     * At density 1.5, 10dp gives 15. At density 0.75, 1dp gives 1 rather than 0.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A byte count with the largest unit that keeps it at least 1: 512 gives "512B", 1536 gives
     * "1.5KB", 10485760 gives "10.0MB".
     */
    public static String formatDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024d;
        int i = 0;
        // The bound on i stops at TB, so larger counts show as thousands of TB instead of running
        // off the array.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    /**
     * A byte count in MB with two decimals, as the update dialog shows it: 1048576 gives "1.00M".
     */
    public static String setSize(long size) {
        return String.format(Locale.US, "%.2fM", size / 1048576d);
    }

    /**
     * Metres to kilometres, rounded to two decimals: 1234 gives 1.23.
     */
    public static double metre2KiloMe(int metre) {
        // Rounds to whole tens of metres first, then divides by 100: 1235 gives round(123.5) =
        // 124, so 1.24.
        return Math.round(metre / 10d) / 100d;
    }

    /**
     * Hides the middle four digits of an 11-digit phone number: "13812345678" gives
     * "138****5678". Other text comes back unchanged, null as "".
     */
    public static String phoneRepStars(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
