package com.normelor.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * @param millis 毫秒时间戳
     * @return 本地时间，格式 yyyy-MM-dd HH:mm
     */
    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
