package com.fennovel.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the statistics requests send them ("yyyy-MM") and durations as the screens show them.
 */
public class TimeUtils {

    private static final String YEAR_MON = "yyyy-MM";

    /**
     * The current month, for example "2020-03".
     */
    public static String getCurYearMon() {
        // A new SimpleDateFormat on every call, because one instance cannot be shared between
        // threads.
        return new SimpleDateFormat(YEAR_MON, Locale.US).format(new Date());
    }

    /**
     * The month count months before (before = true) or after yearMon: ("2020-01", true, 1) gives
     * "2019-12". A yearMon that does not parse counts from the current month.
     */
    public static String getAroundCurYearMon(String yearMon, boolean before, int count) {
        SimpleDateFormat format = new SimpleDateFormat(YEAR_MON, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // Parsing is lenient, so "2020-13" reads as January 2021. A null yearMon throws
            // NullPointerException, which this catch does not handle.
            calendar.setTime(format.parse(yearMon));
        } catch (ParseException e) {
            calendar.setTime(new Date());
        }
        // The month count carries across years, and a negative count reverses the direction.
        calendar.add(Calendar.MONTH, before ? -count : count);
        return format.format(calendar.getTime());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Seconds as "N秒" under a minute, else whole minutes "N分钟": 45 gives "45秒", 150 gives
     * "2分钟".
     */
    public static String secToTimes(int second) {
        if (second < 60) {
            return second + "秒";
        }
        // Minutes are whole and rounded down: 119 gives "1分钟". A negative second count takes the
        // "秒" branch.
        return second / 60 + "分钟";
    }

    /**
     * Seconds as "HH:mm:ss": 3725 gives "01:02:05"; hours go past 99 when needed.
     */
    public static String secToTime(long second) {
        if (second < 0) {
            second = 0;
        }
        // second % 3600 / 60 is the minutes left after whole hours: 3725 % 3600 = 125, and 125 /
        // 60 = 2.
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }
}
