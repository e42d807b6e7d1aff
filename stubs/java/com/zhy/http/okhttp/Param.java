/*
 * Stand-in for the app's HTTP client class com.zhy.http.okhttp.Param (a custom okhttp-utils copy
 * that no registry serves), written from the app's callers: one request parameter.
 */
package com.zhy.http.okhttp;

public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
