/*
 * Stand-in for the app's HTTP client class com.zhy.http.okhttp.BcjmHttp (a custom okhttp-utils
 * copy that no registry serves), written from the app's callers. Requests go out on okhttp3's
 * threads; the body is parsed with Gson into the callback's type and handed to the callback on
 * the main thread, followed by onFinish().
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BcjmHttp {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    /**
     * Form-urlencoded POST; a null value is sent as an empty string.
     */
    public static void postAsyn(String url, List<Param> params, ResultCallback<?> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Param param : params) {
            body.add(param.key, param.value == null ? "" : param.value);
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * GET with the params as the query string; a null value is sent as an empty string.
     */
    public static void getAsyn(String url, List<Param> params, ResultCallback<?> callback) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Param param : params) {
            httpUrl.addQueryParameter(param.key, param.value == null ? "" : param.value);
        }
        enqueue(new Request.Builder().url(httpUrl.build()).build(), callback);
    }

    private static <T> void enqueue(final Request request, final ResultCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final T result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    result = gson.fromJson(response.body().string(), callback.type);
                } catch (Exception e) {
                    deliverError(request, e, callback);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private static void deliverError(final Request request, final Exception e,
            final ResultCallback<?> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onFinish();
            }
        });
    }
}
