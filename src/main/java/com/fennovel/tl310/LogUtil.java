/*
 * Thin wrapper over android.util.Log with one default tag. log always prints at error level. The
 * level-named methods print only while isDebug is true and fall back to the default tag when the
 * given tag is null or empty. Except d(tag, msg), they substitute the text null for a null
 * message.
 */
package com.fennovel.tl310;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "BleDemo";
    private static boolean isDebug;


    public static void log(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出v log
     *

     * @param msg
     */
    public static void v(String tag, String msg) {
        if (!isDebug)
            return;

        Log.v(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void v(String msg) {
        v(TAG, msg == null ? "null" : msg);
    }

    public static void d(String tag, String msg) {
        if (!isDebug)
            return;

        // Unlike the other levels, this passes msg unchanged rather than replacing null.
        Log.d(isStrEmpty(tag) ? TAG : tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出i log
     *

     * @param msg
     */
    public static void i(String tag, String msg) {
        if (!isDebug)
            return;

        Log.i(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void i(String msg) {
        i(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出w log
     *

     * @param msg
     */
    public static void w(String tag, String msg) {
        if (!isDebug)
            return;

        Log.w(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void w(String msg) {
        w(TAG, msg == null ? "null" : msg);
    }

    /**
     * 输出e log
     *

     * @param msg
     */
    public static void e(String tag, String msg) {
        if (!isDebug)
            return;

        Log.e(isStrEmpty(tag) ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void e(String msg) {
        e(TAG, msg == null ? "null" : msg);
    }

    /**
     * Treats null and the empty string alike; a tag made only of spaces is kept as given.
     */
    private static boolean isStrEmpty(String str) {
        if (str == null || str.equals(""))
            return true;
        else
            return false;
    }
}
