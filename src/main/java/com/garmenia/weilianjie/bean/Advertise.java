package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 轮播广告，url 为空时点击不跳转
 */
public class Advertise implements Serializable {

    private String id;
    private String title;
    private String picture;
    private String url;

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }
}
