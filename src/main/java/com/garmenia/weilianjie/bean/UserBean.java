/*
 * Serializable user card of uid, name, smallavatar and sex, all strings, each with a getter and a
 * setter. Fields stay null until set or filled in when the object is built from data.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 用户名片
 */
public class UserBean implements Serializable {

    private String uid;
    private String name;
    private String smallavatar;
    private String sex;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallavatar() {
        return smallavatar;
    }

    public void setSmallavatar(String smallavatar) {
        this.smallavatar = smallavatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
