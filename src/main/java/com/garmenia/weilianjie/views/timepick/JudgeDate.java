/*
 * Checks that a whole string parses strictly against a SimpleDateFormat pattern.
 */
package com.garmenia.weilianjie.views.timepick;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

    public static boolean isDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // Strict parsing rejects a month of 13, and the index check rejects trailing text that the
        // parser stopped before.
        return format.parse(date, position) != null && position.getIndex() == date.length();
    }
}
