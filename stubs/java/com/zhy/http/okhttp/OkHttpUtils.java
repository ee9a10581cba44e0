// Replacement for zhy okhttputils' OkHttpUtils: the one instance that initClient makes from the app's
// OkHttpClient (the app keeps it and sends nothing through it).
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    private OkHttpUtils() {
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // The client is ignored here, while okhttputils keeps the one it is given and sends
        // requests through it.
        return INSTANCE;
    }
}
