/*
 * Read-only share item with id, title, picture, view count, a numeric datetime and content text.
 * Unlike several beans here, it does not implement Serializable.
 */
package com.garmenia.weilianjie.bean;

/**
 * 分享，datetime 单位为秒
 */
public class ShareBean {

    private String id;
    private String title;
    private String picture;
    private int viewcount;
    private long datetime;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public int getViewcount() {
        return viewcount;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getContent() {
        return content;
    }
}
