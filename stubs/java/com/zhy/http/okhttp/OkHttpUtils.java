// Replacement for zhy okhttputils' OkHttpUtils: the one instance that initClient makes from the app's
// OkHttpClient (the app keeps it and sends nothing through it).
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;

    private OkHttpUtils() {
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }
}
