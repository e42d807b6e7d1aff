/*
 * Serializable holder for one carousel ad that exposes only its picture address.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 轮播广告
 */
public class Advertise implements Serializable {

    private String picture;

    public String getPicture() {
        return picture;
    }
}
