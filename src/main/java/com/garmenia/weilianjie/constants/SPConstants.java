/*
 * Fixed string keys for stored user values: id, login name, password, profile names, avatars, sex,
 * notification switches and a first-launch flag.
 */
package com.garmenia.weilianjie.constants;

public class SPConstants {
    public static final String UID = "uid";
    public static final String  RED_FRIEND = "red_friend";
    public static final String  OPEN_NOTIFY = "open_notify";
    public static final String  OPEN_NOTIFY_SEX = "open_notify_sex";
    public static final String IS_FIRST = "first_in";  //是否是第一次进入
    public static final String  UNIONID = "unionid";
    public static final String USERNANE="username";
    public static final String PASSWORD="password";
    public static final String NICKNAME ="nickname";
    public static final String SMALL_AVATAR ="small_avatar";
    public static final String LARGE_AVATAR ="large_avatar";
    /**
     * Some values differ from their constant names, for example "user_sex" and "first_in", so
     * callers should use the constants rather than retype the names.
     */
    public static final String SEX = "user_sex";
    public static final String VCARD = "vcard";
}
