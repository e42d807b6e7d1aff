/*
 * Formats second-based Unix timestamps and durations into short display strings: an expiry check,
 * a relative time-ago label, a minutes:seconds length and an hours:minutes:seconds countdown.
 */
package com.garmenia.weilianjie.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

public class DateUtil {

    /**
     * Treats expiredTime as Unix seconds and returns true from the exact second it is reached
     * onward.
     */
    public static boolean isExpired(long expiredTime) {
        return System.currentTimeMillis() / 1000 - expiredTime >= 0;
    }

    /**
     * Takes a Unix time in seconds; a month counts as 31 days, and a future time gives a negative
     * delta that falls through to the just-now label.
     */
    public static String transDateMillToTimeAgo(long seconds) {
        long oneMinute = 60;
        long oneHour = oneMinute * 60;
        long oneDay = oneHour * 24;
        long oneWeek = oneDay * 7;
        long oneMonth = oneDay * 31;

        long currentSecond = System.currentTimeMillis() / 1000;
        long delta = currentSecond - seconds;
        String timeString = "";

        // 超过一个月，则显示“一个月前”
        if (delta >= oneMonth) {
            timeString = "一个月前";
        }
        // 超过一周，则显示“xx周前”
        else if (delta >= oneWeek && delta < oneMonth) {
            // Integer division floors the count, so a delta of 20 days (1,728,000 s) gives 2
            // weeks.
            timeString = delta / oneWeek + "周前";
        }
        // 超过一天，则显示“xx天前”
        else if (delta >= oneDay && delta < oneWeek) {
            timeString = delta / oneDay + "天前";
        }
        // 超过一小时，则显示“xx小时前”
        else if (delta >= oneHour && delta < oneDay) {
            timeString = delta / oneHour + "小时前";
        }
        // 超过一分钟，则显示“xx分钟前”
        else if (delta >= oneMinute && delta < oneHour) {
            timeString = delta / oneMinute + "分钟前";
        }
        // 其他，显示“刚刚”
        else {
            timeString = "刚刚";
        }

        return timeString;
    }

    public static String transShowTimeLength(long time) {
        String result = null;
        if (time < 1) {
            result = "00:00";
        } else {
            // Minutes are not capped at 60: 125 gives 02:05 and 3700 gives 61:40.
            result = String.format("%02d:%02d", time / 60, time % 60);
        }
        return result;
    }
    
    /**
     * 根据到期时间戳(秒)生成倒计时字符串
     *
     * @param time
     * @return
     */
    public static String formatDateToString(long time) {
        String format_str = "HH:mm:ss";
        long curTime = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat(format_str);

        // time is a Unix timestamp in seconds; a diff of 0 still counts as not expired and shows
        // all zeros.
        long diff = time - curTime / 1000;

        if (diff < 0) {
            return "已过期";
        } else {

            String hours = "";
            // Hours do not wrap at 24, so a diff of 90,000 s shows 25:00:00, and 3725 s shows
            // 01:02:05.
            if (diff / (60 * 60) < 10) {
                hours = "0" + diff / (60 * 60);
            } else {
                hours = "" + diff / (60 * 60);
            }
            String minutes = "";
            if ((diff % (60 * 60)) / 60 < 10) {
                minutes = "0" + (diff % (60 * 60)) / 60;
            } else {
                minutes = "" + (diff % (60 * 60)) / 60;
            }
            String seconds = "";
            if ((diff % (60 * 60)) % 60 < 10) {
                seconds = "0" + (diff % (60 * 60)) % 60;
            } else {
                seconds = "" + (diff % (60 * 60)) % 60;
            }

            Log.e("Lee", hours + ":" + minutes + ":" + seconds);
            return "倒计时：" + hours + ":" + minutes + ":" + seconds;
        }
    }

}
