package com.lanreto.frame.http;

import okhttp3.OkHttpClient;

/** Supplies the OkHttpClient that ConstructBuilder.client(..) installs. */
public interface IOkhttpClient {
    OkHttpClient getOkHttpClient();
}
