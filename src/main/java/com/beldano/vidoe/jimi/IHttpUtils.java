package com.beldano.vidoe.jimi;

import com.beldano.vidoe.utils.Api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one live-video command (Api.getUrl) on a background thread and hands back the reply's
 * body, or the HTTP status (-1 when there was no answer).
 */
public class IHttpUtils {

    public interface RequestCallback {
        void Success(String result);

        void fail(int errCode);
    }

    public static void requestGet(final String appKey, final String appSecret, final String uuid,
                                  final String cmd, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection or the status read throws, so fail() then reports
                // -1.
                int code = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Api.getUrl(appKey, appSecret, uuid, cmd))
                            .openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // Copies the body in 4 KB chunks until read() stops returning data.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        // Runs on this background thread, not the main thread; callers must post
                        // UI work themselves.
                        callback.Success(out.toString("UTF-8"));
                        return;
                    }
                } catch (Exception e) {
                    com.beldano.vidoe.utils.LogUtil.e("IHttpUtils", e.toString());
                }
                // Reached on a non-200 status, which fail() gets, or on an exception, which passes
                // on the status read so far.
                callback.fail(code);
            }
        }).start();
    }
}
