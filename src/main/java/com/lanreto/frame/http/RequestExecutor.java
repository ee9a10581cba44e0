/*
 * A single lazily created instance owns its own OkHttpClient and turns a mode string, headers and
 * params into a request that is sent asynchronously. The mode picks how the params travel: in the
 * query for get and downloadFile, as a JSON object for postjson, as multipart for postfile, and as
 * a url-encoded form for any other mode. A network failure is only logged. A reply body is read
 * and posted from OkHttp's callback thread.
 */
package com.lanreto.frame.http;

import com.lanreto.frame.T;
import com.lanreto.frame.common.TBuildConfig;
import com.lanreto.frame.common.utils.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request built by ServiceApi.Bulider to T.http().getApiHost() + the dynamic path and
 * posts the reply (through the interceptor, if one is set) with the request's tag on T.evenbus().
 */
public class RequestExecutor {

    private static RequestExecutor sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    private RequestExecutor() {
    }

    /**
     * The method is synchronized, so two threads calling it at once still get the same instance.
     */
    public static synchronized RequestExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new RequestExecutor();
        }
        return sInstance;
    }

    /**
     * @param mode get, post, postjson, postfile or downloadFile
     */
    public void execute(String space, final String tag, String mode, Map<String, String> headers, Map<String, String> params) {
        String url = T.http().getApiHost() + space;
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        // Modes are compared exactly and case-sensitively; "GET" or any other unmatched string is
        // sent as a form post.
        if (mode.equals("get") || mode.equals("downloadFile")) {
            // HttpUrl.parse gives null for a url it cannot parse, so newBuilder then throws here
            // on the caller's thread.
            HttpUrl.Builder u = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                u.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(u.build());
        } else if (mode.equals("postjson")) {
            builder.url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    new JSONObject(params).toString()));
        } else if (mode.equals("postfile")) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                File file = new File(e.getValue());
                // A value that names an existing regular file is uploaded under its file name; any
                // other value, including a directory path, is sent as a text part.
                if (file.isFile()) {
                    body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    body.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            builder.url(url).post(body.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(url).post(form.build());
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("RequestExecutor", tag + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory whatever the status code, so an error reply
                // is posted too.
                String json = response.body().string();
                Object event = TBuildConfig.analysisInterceptor == null ? json : TBuildConfig.analysisInterceptor.analysis(tag, json);
                // When no TBase is registered, the reply is dropped.
                if (T.evenbus() != null) {
                    T.evenbus().post(tag, event);
                }
            }
        });
    }
}
