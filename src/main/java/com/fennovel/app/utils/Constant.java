package com.fennovel.app.utils;

/**
 * Server addresses. They default to the vendor's hosts; the Java system property
 * "fennovel.host" (for instance http://127.0.0.1:8123/), read once when this class loads, points
 * every host the app reaches at that machine instead, each under its own path.
 * TEST_HOST is only compared with API_HOST (JPush tag prefix) and is never reached.
 */
public class Constant {

    /** The host setting, with a trailing "/", or null for the vendor's hosts. */
    private static final String LOCAL_HOST = localHost();

    /** Main API server: "api" (all API calls), "api/..." pages, "static/..." H5 pages. Ends with "/". */
    public static final String API_HOST = host("http://api.vendor.example/", "");
    /**
     * This is not passed through host(), so setting fennovel.host leaves it unchanged.
     */
    public static final String TEST_HOST = "http://test.vendor.example/";
    /** Track share links: + "track/share?ciphertext=" or "track?ciphertext=". */
    public static final String SHARE_API_HOST = host("http://share.vendor.example/", "share/");
    /** Google-map track share: + "/api/share?ver=2&method=" + MEATHD_NAME + ... (no trailing "/"). */
    public static final String SHARE_TRACK_URL = noSlash(host("http://app.share-service.example/", "share-track/"));
    public static final String MEATHD_NAME = "shareTrack";
    /** Media files (photos, videos): + file key. */
    public static final String IMG_HOST = host("http://resource.vendor.example/", "img/");
    /** Vehicle icons: + "new_<icon>_<status>.png", "list_<icon>.png" ... */
    public static final String ICON_HOST = host("http://resource.vendor.example/icon/", "icon/");
    /** App download / share page. */
    public static final String SHARE_URL = host("http://down.vendor.example/", "download");
    /** Web shop: + "/orderlist.html?userInfo=" (no trailing "/"). */
    public static final String GOODS_LIST_PATH = noSlash(host("http://shop.vendor.example/", "shop/"));
    /** Ads list: + "list?account=..". */
    public static final String ADVERTISEMENT_PATH = host("http://ad.vendor.example/", "ad/");

    /** The map SDK the app is built with: "baidu" (or "google"). */
    public static final String MAP_TYPE = "baidu";

    private static String localHost() {
        String host = System.getProperty("fennovel.host");
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        host = host.trim();
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * This reads LOCAL_HOST, so every field that calls it must be declared below LOCAL_HOST.
     * Static fields initialize in text order, so one placed above would see null and keep its
     * vendor host.
     */
    private static String host(String vendor, String localPath) {
        return LOCAL_HOST == null ? vendor : LOCAL_HOST + localPath;
    }

    /**
     * Removes a single trailing "/" only. It is for hosts whose callers append a path starting
     * with "/".
     */
    private static String noSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
