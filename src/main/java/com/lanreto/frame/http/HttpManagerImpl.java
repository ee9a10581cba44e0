/*
 * Holds the HTTP setup behind T.Ext. install creates the singleton. constructBuilder then returns
 * a ConstructBuilderImpl that collects a primary host and an optional second host, each split into
 * base URL, fixed path and dynamic path, plus an OkHttpClient and a default JSON type. Its build
 * writes these into the static TBuildConfig.Config fields and gives the client to the singleton,
 * so install must run before build. getApiHost joins the three active parts, and switchSecondHost
 * swaps the primary and second triples through the TEMP_ fields.
 */
package com.lanreto.frame.http;

import com.google.gson.reflect.TypeToken;
import com.mtlun.tdownload.D;
import com.mtlun.tdownload.TDownloadManager;
import com.lanreto.frame.T;
import com.lanreto.frame.common.TBuildConfig;
import com.lanreto.frame.common.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 *  管理器代理类, 引导使用方法;
 */
public class HttpManagerImpl implements HttpManager {

    /**
     * Created on the first constructBuilder call and then reused, so settings left on it carry
     * into the next build.
     */
    private HttpManager.ConstructBuilder constructBuilder;


    /**
     * Stays null until ConstructBuilderImpl.build calls setOkHttpClient, so requestBuilder returns
     * null before that.
     */
    private OkHttpUtils okHttpUtils;

    private OkHttpClient okHttpClient;

    //是否正在使用第二个Host
    private boolean secondHostActive = false;

    /**
     * volatile so the double-checked creation in install publishes a complete object. Repeated
     * install calls keep the first instance.
     */
    private static volatile HttpManagerImpl instance;
    private static final Object lock = new Object();

    public HttpManagerImpl() {
    }


    public static void install() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HttpManagerImpl();
                }
            }
        }
        // Runs on every install call, so T.Ext always receives the single instance.
        T.Ext.setHttpManager(instance);
    }


    /**
     * 注入OkHttpClient
     *
     * @param okHttpClient
     */
    private void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        // The client is handed to initClient, and the OkHttpUtils it returns is what
        // requestBuilder serves.
        okHttpUtils = OkHttpUtils.initClient(okHttpClient);
    }


    @Override
    public String getApiHost() {
        StringBuilder urlbuilder = new StringBuilder();
        // BASE_URL must be non-null here because equals is called on it. An empty base returns ""
        // without any path parts.
        if (TBuildConfig.Config.BASE_URL.equals("")) {
            return "";
        }
        urlbuilder.append(com.lanreto.frame.common.TBuildConfig.Config.BASE_URL);
        // Example: base B, space /v1 and dynamic /app give B/v1/app. The setters already gave each
        // part one leading slash and no trailing slash.
        if (!TBuildConfig.Config.BASE_URL_SPACE.equals("")) {
            urlbuilder.append(TBuildConfig.Config.BASE_URL_SPACE);
        }
        if (!TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE.equals("")) {
            urlbuilder.append(TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE);
        }
        return urlbuilder.toString();
    }


    @Override
    public boolean getSecondHostStatus() {
        return secondHostActive;
    }

    @Override
    public boolean switchSecondHost(boolean needOnline) {
        // Asking for the state that is already active returns true and does nothing. This also
        // keeps the TEMP_ backup from being overwritten by a repeated switch.
        if (needOnline == secondHostActive) {
            return true;
        }

        if (needOnline) {
            // Switching on needs a non-empty second host; build stores "" when none was
            // configured.
            if (TBuildConfig.Config.SECOND_BASE_URL.equals("")) {
                throw new NullPointerException("The second BaseUrl can not be empty !");
            }
            // The primary triple is backed up in TEMP_ before the second triple replaces it, so
            // switching back can restore it.
            TBuildConfig.Config.TEMP_BASE_URL = TBuildConfig.Config.BASE_URL;
            TBuildConfig.Config.TEMP_BASE_URL_SPACE = TBuildConfig.Config.BASE_URL_SPACE;
            TBuildConfig.Config.TEMP_BASE_URL_DYNAMIC_SPACE = TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE;
            TBuildConfig.Config.BASE_URL = TBuildConfig.Config.SECOND_BASE_URL;
            TBuildConfig.Config.BASE_URL_SPACE = TBuildConfig.Config.SECOND_BASE_URL_SPACE;
            TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE = TBuildConfig.Config.SECOND_BASE_URL_DYNAMIC_SPACE;
            // The flag lives on this instance while the URL fields are static. The flag is what
            // makes a repeated call a no-op.
            secondHostActive = true;
            return true;
        } else {
            // Switching off first writes the active values back into SECOND_, so edits made while
            // switched are kept. It then restores the backup and empties TEMP_.
            TBuildConfig.Config.SECOND_BASE_URL = TBuildConfig.Config.BASE_URL;
            TBuildConfig.Config.SECOND_BASE_URL_SPACE = TBuildConfig.Config.BASE_URL_SPACE;
            TBuildConfig.Config.SECOND_BASE_URL_DYNAMIC_SPACE = TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE;
            TBuildConfig.Config.BASE_URL = TBuildConfig.Config.TEMP_BASE_URL;
            TBuildConfig.Config.BASE_URL_SPACE = TBuildConfig.Config.TEMP_BASE_URL_SPACE;
            TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE = TBuildConfig.Config.TEMP_BASE_URL_DYNAMIC_SPACE;
            TBuildConfig.Config.TEMP_BASE_URL = "";
            TBuildConfig.Config.TEMP_BASE_URL_SPACE = "";
            TBuildConfig.Config.TEMP_BASE_URL_DYNAMIC_SPACE = "";
            secondHostActive = false;
            return true;
        }

    }

    @Override
    public TDownloadManager downloadManager() {
        // Download management is delegated to D; this manager keeps no download state.
        return D.downloadManager();
    }


    /**
     * Gets request generator class
     *
     * @return
     */
    @Override
    public HttpManager.ConstructBuilder constructBuilder() {
        if (constructBuilder == null) {
            constructBuilder = new ConstructBuilderImpl();
        }
        return constructBuilder;
    }

    @Override
    public OkHttpUtils requestBuilder() {
        return okHttpUtils;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    /**
     * Request creation class of static inner classes
     */
    public final static class ConstructBuilderImpl implements HttpManager.ConstructBuilder {
        /**
         * Primary host parts as normalized by the setters. Nothing reaches TBuildConfig until
         * build.
         */
        private String baseUrl;
        private String baseUrlSpace;
        private String dynamicBaseUrlSpace;

        /**
         * Optional second host parts, normalized the same way and copied to the SECOND_ fields by
         * build.
         */
        private String secondBaseUrl;
        private String secondBaseUrlSpace;
        private String secondDynamicBaseUrlSpace;
        private OkHttpClient okHttpClient;
        /**
         * When this is null, build falls back to String, but only if no default is configured yet.
         */
        private Type defaultJsonType;

        @Override
        public HttpManager.ConstructBuilder addBaseUrl(String baseUrl) {
            return setBaseUrl(baseUrl);
        }

        @Override
        public HttpManager.ConstructBuilder addBaseUrlSpace(String baseUrlSpace) {
            return setBaseUrlSpace(baseUrlSpace);
        }

        @Override
        public HttpManager.ConstructBuilder addDynamicBaseUrlSpace(String dynamicBaseUrlSpace) {
            return setDynamicBaseUrlSpace(dynamicBaseUrlSpace);
        }

        @Override
        public HttpManager.ConstructBuilder client(IOkhttpClient client) {
            return setClient(client);
        }

        @Override
        public HttpManager.ConstructBuilder setDefultJsonType(Type type) {
            return setDefaultJsonType(type);
        }


        private ConstructBuilderImpl() {
        }

        /**
         * Custom objects
         *
         * @param client
         * @return
         */
        public ConstructBuilderImpl setClient(IOkhttpClient client) {
            // Only the OkHttpClient from the wrapper is kept. A null client throws
            // NullPointerException here.
            okHttpClient = client.getOkHttpClient();
            return this;
        }


        /**
         * BaseUrl is set to support the switch request, can set more than once, but the last use of value for the final
         *
         * @param baseUrl
         * @return
         */
        public ConstructBuilderImpl setBaseUrl(String baseUrl) {
            // Null or empty is rejected. The value must also parse through OkHttp's HttpUrl.parse,
            // which returns null rather than throwing for an unusable URL.
            if (baseUrl == null || baseUrl.equals("")) {
                throw new NullPointerException("The BaseUrl cannot be empty.");
            }
            HttpUrl httpUrl = HttpUrl.parse(baseUrl);
            if (httpUrl == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            // Only one trailing slash is trimmed, so the path parts can be appended with their own
            // leading slash.
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                baseUrl = "http://" + baseUrl;
            }
            this.baseUrl = baseUrl;
            return this;
        }

        @Override
        public HttpManager.ConstructBuilder addSecondBaseUrl(String baseUrl) {
            // Same checks and normalization as setBaseUrl, stored as the second host.
            if (baseUrl == null || baseUrl.equals("")) {
                throw new NullPointerException("The BaseUrl cannot be empty.");
            }
            HttpUrl httpUrl = HttpUrl.parse(baseUrl);
            if (httpUrl == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                baseUrl = "http://" + baseUrl;
            }
            this.secondBaseUrl = baseUrl;
            return this;
        }

        /**
         * BaseUrlSpace is set to support multiple set, but only the last use of, setBaseUrlSpace: overwrite the set value
         *
         * @param baseUrlSpace
         * @return
         */
        public ConstructBuilderImpl setBaseUrlSpace(String baseUrlSpace) {
            // Null, empty and a lone slash all become "". Otherwise one trailing slash is dropped
            // and a leading one added, so "v1/" becomes "/v1".
            if (baseUrlSpace == null || baseUrlSpace.equals("") || baseUrlSpace.equals("/")) {
                baseUrlSpace = "";
            } else {
                if (baseUrlSpace.endsWith("/")) {
                    baseUrlSpace = baseUrlSpace.substring(0, baseUrlSpace.length() - 1);
                }
                if (!baseUrlSpace.startsWith("/")) {
                    baseUrlSpace = "/" + baseUrlSpace;
                }
            }
            this.baseUrlSpace = baseUrlSpace;
            return this;
        }

        @Override
        public HttpManager.ConstructBuilder addSecondBaseUrlSpace(String secondBaseUrlSpace) {
            // Same normalization as setBaseUrlSpace, applied to the second host's fixed path.
            if (secondBaseUrlSpace == null || secondBaseUrlSpace.equals("") || secondBaseUrlSpace.equals("/")) {
                secondBaseUrlSpace = "";
            } else {
                if (secondBaseUrlSpace.endsWith("/")) {
                    secondBaseUrlSpace = secondBaseUrlSpace.substring(0, secondBaseUrlSpace.length() - 1);
                }
                if (!secondBaseUrlSpace.startsWith("/")) {
                    secondBaseUrlSpace = "/" + secondBaseUrlSpace;
                }
            }
            this.secondBaseUrlSpace = secondBaseUrlSpace;
            return this;
        }

        public ConstructBuilderImpl setDynamicBaseUrlSpace(String dynamicBaseUrlSpace) {
            // The dynamic part follows the same rule: "api/app/" becomes "/api/app" and "/"
            // becomes "".
            if (dynamicBaseUrlSpace == null || dynamicBaseUrlSpace.isEmpty() || dynamicBaseUrlSpace.equals("/")) {
                this.dynamicBaseUrlSpace = "";
            } else {
                if (dynamicBaseUrlSpace.endsWith("/")) {
                    dynamicBaseUrlSpace = dynamicBaseUrlSpace.substring(0, dynamicBaseUrlSpace.length() - 1);
                }
                if (!dynamicBaseUrlSpace.startsWith("/")) {
                    dynamicBaseUrlSpace = "/" + dynamicBaseUrlSpace;
                }
                this.dynamicBaseUrlSpace = dynamicBaseUrlSpace;
            }
            return this;
        }

        @Override
        public HttpManager.ConstructBuilder addSecondDynamicBaseUrlSpace(String secondDynamicBaseUrlSpace) {
            // The second host's dynamic path, normalized by the same rule as above.
            if (secondDynamicBaseUrlSpace == null || secondDynamicBaseUrlSpace.isEmpty() || secondDynamicBaseUrlSpace.equals("/")) {
                this.secondDynamicBaseUrlSpace = "";
            } else {
                if (secondDynamicBaseUrlSpace.endsWith("/")) {
                    secondDynamicBaseUrlSpace = secondDynamicBaseUrlSpace.substring(0, secondDynamicBaseUrlSpace.length() - 1);
                }
                if (!secondDynamicBaseUrlSpace.startsWith("/")) {
                    secondDynamicBaseUrlSpace = "/" + secondDynamicBaseUrlSpace;
                }
                this.secondDynamicBaseUrlSpace = secondDynamicBaseUrlSpace;
            }
            return this;
        }

        /**
         * 添加自定义的默认返回Json 转 Bean.class类型
         *
         * @param defaultJsonType Type可以是List<T> 可以是 Type 可以是 Bean
         * @return
         */
        public ConstructBuilderImpl setDefaultJsonType(Type defaultJsonType) {
            // Null is refused. The type is stored here and only published to DEDULT_JSONTYPE by
            // build.
            if (defaultJsonType == null) {
                throw new NullPointerException("The DefultJsonType cannot be empty.");
            }
            this.defaultJsonType = defaultJsonType;
            return this;
        }

        @Override
        public HttpManager.ConstructBuilder addHttpAnalysisInterceptor(ABHttpAnalysisInterceptor interceptor) {
            if (interceptor != null) {
                // A null interceptor is ignored, so any previously set global interceptor stays. A
                // non-null one replaces it immediately, before build.
                TBuildConfig.analysisInterceptor = interceptor;
            }
            return this;
        }

        @Override
        public void build() {
            // The String fallback applies only when no global default exists yet and no type was
            // given.
            if (TBuildConfig.Config.DEDULT_JSONTYPE == null) {
                if (defaultJsonType == null) {
                    defaultJsonType = new TypeToken<String>() {
                    }.getType();
                }
            }

            // Assigned unconditionally, so the builder's value replaces the existing one.
            TBuildConfig.Config.DEDULT_JSONTYPE = defaultJsonType;

            // An empty host is refused only while Config.BASE_URL is still null, which is the case
            // on the first build.
            if (com.lanreto.frame.common.TBuildConfig.Config.BASE_URL == null) {
                if (baseUrl == null || baseUrl.equals("")) {
                    throw new NullPointerException("The BaseUrl cannot be empty.");
                }
            }
            TBuildConfig.Config.BASE_URL = baseUrl;
            // The space checks repeat the setters' rules because fields that were never set are
            // still null. Both null and empty end up as "".
            if (baseUrlSpace == null || baseUrlSpace.equals("") || baseUrlSpace.equals("/")) {
                TBuildConfig.Config.BASE_URL_SPACE = "";
            } else {
                TBuildConfig.Config.BASE_URL_SPACE = baseUrlSpace;
            }
            if (dynamicBaseUrlSpace == null || dynamicBaseUrlSpace.equals("") || dynamicBaseUrlSpace.equals("/")) {
                TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE = "";
            } else {
                TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE = dynamicBaseUrlSpace;
            }

            // On the first build, an unset second host becomes "", which switchSecondHost treats
            // as having no second host.
            if (com.lanreto.frame.common.TBuildConfig.Config.SECOND_BASE_URL == null) {
                if (secondBaseUrl == null || secondBaseUrl.equals("")) {
                    TBuildConfig.Config.SECOND_BASE_URL = "";
                } else {
                    TBuildConfig.Config.SECOND_BASE_URL = secondBaseUrl;
                }
            } else {
                TBuildConfig.Config.SECOND_BASE_URL = secondBaseUrl;
            }

            if (secondBaseUrlSpace == null || secondBaseUrlSpace.equals("") || secondBaseUrlSpace.equals("/")) {
                TBuildConfig.Config.SECOND_BASE_URL_SPACE = "";
            } else {
                TBuildConfig.Config.SECOND_BASE_URL_SPACE = secondBaseUrlSpace;
            }

            if (secondDynamicBaseUrlSpace == null || secondDynamicBaseUrlSpace.equals("") || secondDynamicBaseUrlSpace.equals("/")) {
                TBuildConfig.Config.SECOND_BASE_URL_DYNAMIC_SPACE = "";
            } else {
                TBuildConfig.Config.SECOND_BASE_URL_DYNAMIC_SPACE = secondDynamicBaseUrlSpace;
            }

            // The full primary and second addresses, computed only for the log lines below.
            String apiUrl = TBuildConfig.Config.BASE_URL + TBuildConfig.Config.BASE_URL_SPACE + TBuildConfig.Config.BASE_URL_DYNAMIC_SPACE;
            String secondApiUrl = TBuildConfig.Config.SECOND_BASE_URL + TBuildConfig.Config.SECOND_BASE_URL_SPACE + TBuildConfig.Config.SECOND_BASE_URL_DYNAMIC_SPACE;

            // The client check comes after the Config writes, so a missing client throws with the
            // URLs already stored.
            if (okHttpClient == null) {
                throw new NullPointerException("OkHttpClient not null !");
            }
            // Uses the static singleton, which is null unless install ran first.
            instance.setOkHttpClient(okHttpClient);
            LogUtil.e("Terran", "[url]: " + apiUrl);
            LogUtil.e("Terran", "[second_url]: " + secondApiUrl);
        }
    }
}
