package com.lanreto.frame.common;

import com.lanreto.frame.entytis.TRegisEntity;
import com.lanreto.frame.http.ABHttpAnalysisInterceptor;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The frame's shared state: reply types by ServiceApi method name, @Response handlers by
 * "<class>.<tag>", the reply interceptor and the url settings made by ConstructBuilder.build().
 */
public class TBuildConfig {

    /**
     * Static and mutable: the whole process shares these settings.
     */
    public static Map<String, Type> mTypes = new HashMap<>();
    public static Map<String, TRegisEntity> mMethods = new HashMap<>();
    /**
     * When null, RequestExecutor posts the reply text unchanged.
     */
    public static ABHttpAnalysisInterceptor analysisInterceptor;

    public static class Config {
        /** null until the first build(), which then requires a base url. */
        public static String BASE_URL = null;
        public static String BASE_URL_SPACE = "";
        public static String BASE_URL_DYNAMIC_SPACE = "";
        public static String SECOND_BASE_URL = null;
        public static String SECOND_BASE_URL_SPACE = "";
        public static String SECOND_BASE_URL_DYNAMIC_SPACE = "";
        public static String TEMP_BASE_URL = "";
        public static String TEMP_BASE_URL_SPACE = "";
        public static String TEMP_BASE_URL_DYNAMIC_SPACE = "";
        /** The tag of a @Response method that names none (the same as a request without a tag). */
        public static String REQUEST_DEFULT_TAG = "RESPONSE_TAG";
        public static Type DEDULT_JSONTYPE = null;
    }
}
