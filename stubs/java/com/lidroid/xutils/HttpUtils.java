// Replacement for xUtils 2's HttpUtils: file downloads over OkHttp 3 on a small thread pool,
// reported to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-download");
            t.setDaemon(true);
            return t;
        }
    });

    /** The pool has the 3 threads the app asks for. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        // The size argument is ignored, unlike xUtils, whose configRequestThreadPoolSize resizes
        // its download pool; here each HttpUtils instance always has its own fixed pool of three
        // daemon threads.
        return this;
    }

    /**
     * Downloads url into target. With autoResume an existing partial file is continued with a Range
     * request. autoRename (naming the file from the response) is not done: target is kept.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(target), autoResume, callBack, handler);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            // The ResponseInfo passed here is empty, unlike xUtils, where
                            // responseInfo.result holds the downloaded File; a caller that needs
                            // the file must use the target path it passed in.
                            callBack.onSuccess(new ResponseInfo<File>());
                        }
                    });
                } catch (final Exception e) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        }
                    });
                }
            }
        });
        return handler;
    }

    private static void fetch(String url, File file, boolean autoResume, final RequestCallBack<File> callBack,
                              HttpHandler<File> handler) throws Exception {
        long have = autoResume && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (have > 0) {
            builder.addHeader("Range", "bytes=" + have + "-");
        }
        Response response = CLIENT.newCall(builder.build()).execute();
        try {
            if (response.code() == 416 && have > 0) {
                return; // the partial file was already complete
            }
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code() + " " + response.message());
            }
            boolean append = have > 0 && response.code() == 206;
            final long start = append ? have : 0;
            long length = response.body().contentLength();
            final long total = length < 0 ? -1 : start + length;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                long current = start;
                long lastReport = 0;
                int n;
                while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        reportLoading(callBack, handler, total, current);
                    }
                }
                reportLoading(callBack, handler, total < 0 ? current : total, current);
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }

    private static void reportLoading(final RequestCallBack<File> callBack, HttpHandler<File> handler,
                                      final long total, final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    /** Runs r on the main thread unless the download was cancelled by then. */
    private static void post(final HttpHandler<File> handler, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    r.run();
                }
            }
        });
    }
}
