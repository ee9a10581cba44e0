package com.fennovel.app.utils;

import com.google.gson.Gson;

/**
 * Gson conversion of objects saved as text.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * A null object gives the JSON text "null", not an empty string.
     */
    public static String GsonString(Object object) {
        return GSON.toJson(object);
    }
}
