package com.fennovel.app.protocol;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observer;

/**
 * The HTTP side of the network path. AssistProcessService calls connect, reg, GET, fiel or
 * DynamicUrl by reflection with (Map, rx.Observer); every API is answered on
 * Constant.API_HOST + "api", which reads "method" from the form or the query. Replies are read in
 * full off the main thread and handed to the observer (onNext, then onCompleted; or onError) on
 * the main thread, so EventBus receivers run there.
 */
public class ConnectServiceImpl {

    /**
     * OkHttp calls back on its own threads. Every observer call is posted through this main-thread
     * handler, so onNext, onCompleted and onError always run on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static String apiUrl() {
        return Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api";
    }

    /** POST of the map as a form (values already escaped by the caller). */
    public void connect(Map<String, String> map, Observer<ResponseBody> observer) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // The pairs are added as already encoded. Encoding them here as well would
            // double-escape what the caller escaped.
            form.addEncoded(e.getKey(), e.getValue());
        }
        execute(new Request.Builder().url(apiUrl()).post(form.build()).build(), observer);
    }

    /** Sign-in and registration calls: the same form POST as connect. */
    public void reg(Map<String, String> map, Observer<ResponseBody> observer) {
        connect(map, observer);
    }

    /** The map as the query of a GET on the API url. */
    public void GET(Map<String, String> map, Observer<ResponseBody> observer) {
        HttpUrl.Builder url = HttpUrl.parse(apiUrl()).newBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // The query pairs are also taken as already encoded, the same as the form in connect.
            url.addEncodedQueryParameter(e.getKey(), e.getValue());
        }
        execute(new Request.Builder().url(url.build()).build(), observer);
    }

    /** Multipart POST: a value naming an existing file is sent as that file, the rest as fields. */
    public void fiel(Map<String, String> map, Observer<ResponseBody> observer) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : map.entrySet()) {
            File file = new File(e.getValue());
            // Any non-empty value that is the path of an existing file is uploaded as that file.
            // Every other value, including an empty one, is sent as a plain text field.
            if (e.getValue().length() > 0 && file.isFile()) {
                body.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        execute(new Request.Builder().url(apiUrl()).post(body.build()).build(), observer);
    }

    /** GET of the absolute url in map.get("url"). */
    public static void DynamicUrl(Map<String, String> map, Observer<ResponseBody> observer) {
        Request request;
        try {
            request = new Request.Builder().url(map.get("url")).build();
        } catch (final RuntimeException e) {
            deliverError(observer, e);
            return;
        }
        execute(request, observer);
    }

    /** The new-features page of an app version (reply data: HTML text). */
    public static void getNewFunction(String os, String versionCode, String packageName, Observer<ResponseBody> observer) {
        // addQueryParameter escapes these values itself, unlike the pre-encoded pairs in GET.
        HttpUrl url = HttpUrl.parse(apiUrl()).newBuilder()
                .addQueryParameter("method", "getNewFunction")
                .addQueryParameter("os", os)
                .addQueryParameter("versionCode", versionCode)
                .addQueryParameter("packageName", packageName)
                .build();
        execute(new Request.Builder().url(url).build(), observer);
    }

    private static void execute(Request request, final Observer<ResponseBody> observer) {
        OkHttp3Utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(observer, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply never reaches onNext. It goes to onError as "HTTP code
                    // message".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    // The body is read in full here, on the OkHttp thread. The in-memory copy
                    // outlives response.close() in the finally block, so onNext can read it later
                    // on the main thread without network I/O.
                    final ResponseBody copy = ResponseBody.create(body.contentType(), body.bytes());
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onNext(copy);
                            // onCompleted runs in the same posted task as onNext and always
                            // follows it.
                            observer.onCompleted();
                        }
                    });
                } catch (IOException e) {
                    deliverError(observer, e);
                } finally {
                    // The response is closed on every path, including the non-2xx path and a
                    // failed body read.
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Observer<ResponseBody> observer, final Throwable e) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onError(e);
            }
        });
    }
}
