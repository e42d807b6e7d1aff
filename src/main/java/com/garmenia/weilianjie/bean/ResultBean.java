/*
 * Generic response envelope. Callers check for result == 1 before reading data and read error
 * otherwise. T is the data type, such as JsonObject in the screens here.
 */
package com.garmenia.weilianjie.bean;

/**
 * 接口返回的统一结构：成功 {"result":1,"data":...}，失败 {"result":0,"error":{"code":"...","msg":"..."}}
 */
public class ResultBean<T> {

    private int result;
    private T data;
    private ErrorBean error;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public ErrorBean getError() {
        return error;
    }
}
