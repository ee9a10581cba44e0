/*
 * Base for classes that define requests. Constructing a subclass records the generic return type
 * of each of its instance methods in TBuildConfig.mTypes by method name, and gives it a Bulider.
 * The Bulider gathers common parameters and headers that persist, per-request ones that reset, and
 * a mode, tag and dynamic path. Its build merges them, clears the per-request state and passes the
 * result to RequestExecutor, so each request needs its own settings added again before build.
 */
package com.lanreto.frame.http;

import com.lanreto.frame.common.TBuildConfig;
import com.lanreto.frame.http.Enum.HttpMode;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ServiceApi {

    protected Bulider mBulider;

    /**
     * Each service instance gets its own Bulider. cacheReturnTypes runs during construction, where
     * getClass() already returns the subclass.
     */
    protected ServiceApi() {
        if (mBulider == null) {
            mBulider = new Bulider();
        }

        cacheReturnTypes(this);

    }

    protected void cacheReturnTypes(Object sup) {
        try {
            // Only methods declared on the concrete class are scanned; inherited ones are not. A
            // void method throws, which is caught below and ends the scan, leaving later methods
            // unrecorded.
            for (Method method : sup.getClass().getDeclaredMethods()) {
                if (method != null && !(Modifier.isStatic(method.getModifiers()))) {
                    Type type = method.getGenericReturnType();
                    String kind = type.toString();
                    if (kind.equals("void")) {
                        throw new Exception("the method[" + method.getName() + "] The return value must be set");
                    }

                    // Keyed by bare method name across all services. The first class to record a
                    // name keeps it, so overloads or same-named methods elsewhere map to that
                    // first type.
                    if (!TBuildConfig.mTypes.containsKey(method.getName())) {
                        TBuildConfig.mTypes.put(method.getName(), type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求URL 封装类
     */
    protected class Bulider {
        /**
         * Runs at the start of build and is not cleared by it, so it fires on every later build
         * until reset.
         */
        private AfterBuildInterceptor interceptor;

        /**
         * Per-request parameters, cleared by build. On a shared key they override
         * commonParameters.
         */
        private Map<String, String> parameters = new HashMap<String, String>();
        /**
         * Kept across builds; only reset clears them.
         */
        private Map<String, String> commonParameters = new HashMap<String, String>();
        private Map<String, String> commonHeaders = new HashMap<String, String>();
        /**
         * Per-request headers, cleared by build. On the same key they override commonHeaders.
         */
        private Map<String, String> headers = new HashMap<String, String>();

        /**
         * Defaults to POST and returns to POST after each build.
         */
        private HttpMode requestMode;

        private boolean ignoreCommonParameters = false;
        private boolean ignoreCommonHeaders = false;
        private String tag;

        /**
         * Normalized extra path for one request; "" means none.
         */
        private String dynamicUrlSpace;

        protected Bulider() {
            this.requestMode = HttpMode.POST;
            this.tag = "";
            this.dynamicUrlSpace = "";
        }

        /**
         * 添加一个公共参数
         *
         * @param key
         * @param value
         * @return
         */
        public Bulider addCommonParameter(String key, Object value) {
            // Values are stored as strings, so 5 becomes "5". A null value is kept as null under
            // its key.
            commonParameters.put(key, value == null ? null : String.valueOf(value));
            return this;
        }

        /**
         * 添加一个公共header
         *
         * @param key
         * @param value
         * @return
         */
        public Bulider addCommonHeard(String key, String value) {
            commonHeaders.put(key, value);
            return this;
        }


        /***
         * 本次请求构建完成后, 执行最后一次回调, 执行完此回调方法立即执行真实网络请求并清空所有参数;
         * @param interceptor
         * @return
         */
        public Bulider addInterceptor(AfterBuildInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * 设置请求的方式
         *
         * @param mode
         * @return
         */
        public Bulider setRequestMode(HttpMode mode) {
            this.requestMode = mode;
            return this;
        }

        /**
         * 添加一个参数
         *
         * @param key
         * @param value
         * @return
         */
        public Bulider addParameter(String key, Object value) {
            parameters.put(key, value == null ? null : String.valueOf(value));
            return this;
        }

        /**
         * 添加一个集合
         *
         * @param map
         * @return
         */
        public Bulider addParameterMap(Map map) {
            // Raw map: entries are copied as they are, without the String conversion that
            // addParameter applies.
            parameters.putAll(map);
            return this;
        }

        /**
         * 添加一个Header
         *
         * @param key
         * @param value
         * @return
         */
        public Bulider addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * 添加Header集合
         *
         * @param headers
         * @return
         */
        public Bulider addHeaders(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }


        /**
         * 是否忽略公共参数
         *
         * @param isIgnore
         * @return
         */
        public Bulider setIgnoreCommonParameter(boolean isIgnore) {
            ignoreCommonParameters = isIgnore;
            return this;
        }

        public Bulider setIgnoreCommonHeard(boolean isIgnore) {
            ignoreCommonHeaders = isIgnore;
            return this;
        }


        /**
         * 设置请求的Tag
         *
         * @param tag
         * @return
         */
        @Deprecated
        public Bulider setTag(String tag) {
            // An empty or null tag is replaced by RESPONSE_TAG at build time.
            this.tag = tag;
            return this;
        }

        /**
         * 添加二级动态路径
         *
         * @param dynamicUrlSpace
         * @return
         */
        public Bulider setDynamicUrlSpace(String dynamicUrlSpace) {
            // Null becomes "". Otherwise one trailing slash is dropped and one leading slash
            // ensured, so "user/list/" gives "/user/list", while "" and "/" both end up as "/".
            if (dynamicUrlSpace == null) {
                dynamicUrlSpace = new String("");
            } else {
                if (dynamicUrlSpace.endsWith("/")) {
                    dynamicUrlSpace = dynamicUrlSpace.substring(0, dynamicUrlSpace.length() - 1);
                }
                if (!dynamicUrlSpace.startsWith("/")) {
                    dynamicUrlSpace = "/" + dynamicUrlSpace;
                }
            }
            this.dynamicUrlSpace = dynamicUrlSpace;
            return this;
        }

        /**
         * Same merge as build but without clearing anything, so it shows what the next build would
         * send.
         */
        public Map<String, Object> getParameters() {
            Map<String, Object> map = new HashMap<String, Object>();
            if (!ignoreCommonParameters) map.putAll(this.commonParameters);
            map.putAll(parameters);
            return map;
        }


        /**
         * 网络请求发起
         */
        public Object build() {
            // The interceptor runs before the maps are merged, so parameters or headers it adds
            // are included in this request.
            if (interceptor != null) {
                interceptor.operating();
            }
            if (dynamicUrlSpace == null) {
                dynamicUrlSpace = new String("");
            }

            // Values are copied to locals before the fields are reset below, and the executor
            // receives these snapshots.
            String space = this.dynamicUrlSpace;
            //参数组合
            Map<String, String> parameters = new HashMap<String, String>();
            // Common entries go in first, so per-request entries with the same key replace them.
            if (!ignoreCommonParameters) parameters.putAll(this.commonParameters);
            parameters.putAll(this.parameters);

            //header组合
            Map<String, String> headers = new HashMap<String, String>();
            if (!ignoreCommonHeaders) headers.putAll(this.commonHeaders);
            headers.putAll(this.headers);

            String tag = this.tag;
            if (tag == null || tag.equals("")) {
                tag = "RESPONSE_TAG";
            }

            // Example: GET maps to "get" and DOWNLOAD to "downloadFile". The executor receives
            // only this string.
            String requestMode = "post";
            switch (this.requestMode){
                case GET:
                    requestMode = "get";
                    break;
                case POST:
                    requestMode = "post";
                    break;
                case POSTJSON:
                    requestMode = "postjson";
                    break;
                case POSTFILE:
                    requestMode = "postfile";
                    break;
                case DOWNLOAD:
                    requestMode = "downloadFile";
                    break;
                default:
                    requestMode = "post";
                    break;
            }

            //释放资源
            this.requestMode = HttpMode.POST;
            // Per-request state, including the mode, is reset before execute, while the common
            // maps and the interceptor stay.
            this.tag = "";
            this.headers.clear();
            this.parameters.clear();
            this.dynamicUrlSpace = "";
            ignoreCommonHeaders = false;
            ignoreCommonParameters = false;

            //封装处理
            RequestExecutor.getInstance().execute(space, tag, requestMode, headers, parameters);


            // Always returns null; nothing from execute is handed back to the caller.
            return null;
        }

        /**
         * Clears more than build does: the interceptor, the common parameters and headers, and the
         * per-request parameters. Per-request headers and the mode are left as they are.
         */
        public Bulider reset() {
            interceptor = null;
            ignoreCommonHeaders = false;
            ignoreCommonParameters = false;
            dynamicUrlSpace = "";
            tag = "";

            // A map that was set to null is recreated; otherwise clearing keeps the same map
            // objects.
            if (commonParameters == null) {
                commonParameters = new HashMap<>();
            } else {
                commonParameters.clear();
            }

            if (commonHeaders == null) {
                commonHeaders = new HashMap<>();
            } else {
                commonHeaders.clear();
            }

            if (parameters == null) {
                parameters = new HashMap<>();
            } else {
                parameters.clear();
            }
            return this;
        }


    }


    /**
     * Callback run at the start of each build for as long as it stays installed.
     */
    public interface AfterBuildInterceptor {
        void operating();
    }
}
