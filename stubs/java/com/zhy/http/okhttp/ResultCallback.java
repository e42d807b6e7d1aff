/*
 * Stand-in for the app's HTTP client class com.zhy.http.okhttp.ResultCallback (a custom
 * okhttp-utils copy that no registry serves), written from the app's callers. BcjmHttp parses the
 * response body into T, read from the anonymous subclass's generic superclass, and calls these
 * methods on the main thread; onFinish() follows onResponse or onError.
 */
package com.zhy.http.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ResultCallback<T> {
    final Type type;

    public ResultCallback() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);

    public void onFinish() {
    }
}
