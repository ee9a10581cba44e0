/*
 * Declares the frame's http services: the api host, a switch to a second host, a download manager,
 * a builder for url and client settings, an OkHttpUtils instance and an executor. Callers get
 * settings from one object instead of from static fields.
 */
package com.lanreto.frame.http;

import com.mtlun.tdownload.TDownloadManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

/**
 * The frame's http manager (HttpManagerImpl), reached through T.http().
 */
public interface HttpManager {

    /**
     * RequestExecutor appends each request path to this string with no separator, so any slash
     * between them must come from one side.
     */
    String getApiHost();

    boolean getSecondHostStatus();

    boolean switchSecondHost(boolean needOnline);

    TDownloadManager downloadManager();

    ConstructBuilder constructBuilder();

    OkHttpUtils requestBuilder();

    Executor getExecutor();

    /** Sets the base urls, the client and the default reply type; build() applies them. */
    interface ConstructBuilder {
        ConstructBuilder addBaseUrl(String baseUrl);

        ConstructBuilder addBaseUrlSpace(String baseUrlSpace);

        ConstructBuilder addDynamicBaseUrlSpace(String dynamicBaseUrlSpace);

        ConstructBuilder client(IOkhttpClient client);

        ConstructBuilder setDefultJsonType(Type type);

        ConstructBuilder addSecondBaseUrl(String baseUrl);

        ConstructBuilder addSecondBaseUrlSpace(String secondBaseUrlSpace);

        ConstructBuilder addSecondDynamicBaseUrlSpace(String secondDynamicBaseUrlSpace);

        ConstructBuilder addHttpAnalysisInterceptor(ABHttpAnalysisInterceptor interceptor);

        void build();
    }
}
