/*
 * Builds a single shared OkHttpClient on first use, with 20-second connect, read and write
 * timeouts and an in-memory cookie jar keyed by host name. Responses feed cookies into the jar,
 * each request reads a copy back, and clearSession empties it. All three touch sCookies only while
 * holding its own lock.
 */
package com.fennovel.app.protocol;

import android.content.Context;

import com.fennovel.app.common.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient. It keeps the server's session cookies per host until
 * clearSession() (sign-out).
 */
public class OkHttp3Utils {

    private static OkHttpClient sClient;
    private static final Map<String, List<Cookie>> sCookies = new HashMap<>();

    /**
     * Synchronized so that two threads making the first call cannot build two clients, each with
     * its own cookie jar.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            synchronized (sCookies) {
                                List<Cookie> stored = sCookies.get(url.host());
                                if (stored == null) {
                                    stored = new ArrayList<>();
                                    sCookies.put(url.host(), stored);
                                }
                                for (Cookie cookie : cookies) {
                                    // Walks backwards so that removing an entry does not skip the
                                    // next one. A new cookie replaces any stored cookie with the
                                    // same name, domain and path, so a cookie re-sent under those
                                    // three keys overwrites the earlier one instead of piling up.
                                    for (int i = stored.size() - 1; i >= 0; i--) {
                                        Cookie old = stored.get(i);
                                        if (old.name().equals(cookie.name())
                                                && old.domain().equals(cookie.domain())
                                                && old.path().equals(cookie.path())) {
                                            stored.remove(i);
                                        }
                                    }
                                    stored.add(cookie);
                                }
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            synchronized (sCookies) {
                                // Returns a copy so that OkHttp reading the list never races with
                                // a concurrent saveFromResponse changing the stored list.
                                List<Cookie> cookies = sCookies.get(url.host());
                                return cookies == null ? new ArrayList<Cookie>() : new ArrayList<>(cookies);
                            }
                        }
                    })
                    .build();
        }
        return sClient;
    }

    /** Forgets the session cookies of every host. */
    public static void clearSession() {
        synchronized (sCookies) {
            sCookies.clear();
        }
    }

    public static boolean isNetworkReachable(Context context) {
        // Any network state other than 0 counts as reachable.
        return Functions.getNetworkState(context) != 0;
    }
}
