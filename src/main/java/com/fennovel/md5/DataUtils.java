/*
 * Loads the native jimimd5 library when the class initializes and exposes its encode routine
 * through one eagerly created shared instance.
 */
package com.fennovel.md5;

public class DataUtils {

    static {
        try {
            // 加载动态库so文件
            System.loadLibrary("jimimd5");

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private static DataUtils mInstance = new DataUtils();

    private DataUtils() {

    }

    public static DataUtils getInstance() {
        return mInstance;
    }

    public native String encode(String in, String par, String key);

}
