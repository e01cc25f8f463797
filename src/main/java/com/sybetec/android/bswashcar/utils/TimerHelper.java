/*
 * Parses a full date-time string into epoch milliseconds in the device's default time zone, and
 * falls back to the current time for null or unparseable input.
 */
package com.sybetec.android.bswashcar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimerHelper {

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒；解析不了时返回当前时间
     */
    public static long getStringToDatesed(String time) {
        if (time == null) {
            return System.currentTimeMillis();
        }
        try {
            // A new formatter on each call; it is lenient by default, so out-of-range fields roll
            // over instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
