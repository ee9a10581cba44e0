/*
 * Formats millisecond times as text and reads one text form back. Every call builds a fresh
 * SimpleDateFormat in the device's default locale, so no formatter is shared between calls or
 * threads. A null or empty pattern falls back to DEFAULT_FORMAT.
 */
package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions; a null or empty format means "yyyy-MM-dd HH:mm:ss".
 */
public class DateToStringUtils {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * All three formatting methods below share this one path, so they return the same text for the
     * same arguments.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern == null || pattern.isEmpty() ? DEFAULT_FORMAT : pattern, Locale.getDefault());
    }

    public static String timeStamp2Date(long millis, String pattern) {
        return format(pattern).format(new Date(millis));
    }

    public static String longToDate(long millis, String pattern) {
        return format(pattern).format(new Date(millis));
    }

    public static String longToDateFormat(long millis, String pattern) {
        return format(pattern).format(new Date(millis));
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text; 0 when it cannot be read. */
    public static long dateStr2Long(String date) {
        try {
            // A null date throws NullPointerException, and text that does not match gives
            // ParseException. Both become 0. Trailing text after a matching prefix is ignored by
            // parse.
            return format(null).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
