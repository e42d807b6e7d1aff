/*
 * Read-only notification row with content, name, a numeric datetime and avater. NotifyListActivity
 * loads pages of these through PagedListActivity.
 */
package com.garmenia.weilianjie.bean;

/**
 * 通知消息，datetime 单位为秒
 */
public class NotifyBean {

    private String content;
    private String name;
    private long datetime;
    private String avater;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getAvater() {
        return avater;
    }
}
