/*
 * Code and message read from a failed response. Screens toast msg when it is not empty.
 */
package com.garmenia.weilianjie.bean;

/**
 * 接口失败时的错误信息
 */
public class ErrorBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
