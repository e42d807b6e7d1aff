/*
 * Serializable article record with id, title, summary, picture, comment count and page url. It has
 * getters and setters, except id, which has a setter but no getter. NewsDetailWebActivity opens
 * its url in a web view and shows its title in the toolbar.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 赚钱宝典文章，summary 对应接口里的 abstract
 */
public class BaoDian implements Serializable {

    private String id;
    private String title;
    private String summary;
    private String picture;
    /**
     * A plain int, so it reads 0 until it is set or filled in.
     */
    private int commentcount;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
