/*
 * Stateless date helpers: format the current time, format a millisecond timestamp, and subtract
 * two parsed texts. Each call creates its own SimpleDateFormat with the default locale and time
 * zone, so no formatter instance is shared between calls.
 */
package com.evdatra.hydra.buyer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtility {

    /**
     * 按格式返回当前时间
     */
    public static String getToday(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 按格式返回时间戳(毫秒)对应的时间
     */
    public static String getDateFormatForUnixTimestamp(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    /**
     * 两个日期相差的毫秒数(endDate - startDate),startDate在endDate之后时为负数;
     * 文本比格式长时多出的部分被忽略,无法解析时返回0
     */
    public static long dateSub(String startDate, String endDate, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Example with pattern HH:mm: start 10:00 and end 10:30 give 1800000.
            return format.parse(endDate).getTime() - format.parse(startDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
