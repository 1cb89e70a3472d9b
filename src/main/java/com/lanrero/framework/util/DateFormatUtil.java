/*
 * Formats epoch-millisecond timestamps as date strings. It also produces Chinese relative labels
 * (minutes, hours or days ago) for times under a week old, and falls back to the full date for
 * anything older.
 */
package com.lanrero.framework.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式化工具
 */
public class DateFormatUtil {
    /**
     * yyyy-MM-dd
     */
    public static String formatFullDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // DateFormat.format accepts a Number and treats the boxed long as milliseconds since the
        // epoch.
        return format.format(time);
    }

    /**
     * MM.dd
     */
    public static String formatMonthDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.CHINA);
        return format.format(time);
    }

    /**
     * x 分钟前
     * x 小时前
     * x 天前
     */
    public static String formatRelativeTime(long then) {
        String result;
        long nowTime = System.currentTimeMillis();
        // A future timestamp gives a negative difference, which falls into the first branch and is
        // clamped to one minute.
        long timeDiff = nowTime - then;
        final long hour = 1000 * 60 * 60;
        final long day = hour * 24;
        final long week = day * 7;
        if (timeDiff < hour) {
            // 不到1.0h
            long minute = timeDiff / 1000 / 60;
            // Integer division truncates: 90 s gives 1 minute, and 30 s gives 0, which Math.max
            // lifts to "1分钟前".
            result = Math.max(minute, 1) + "分钟前";
        } else if (timeDiff < day) {
            // e.g. 5,400,000 ms (1.5 h) truncates to 1, giving "1小时前".
            long hourCount = timeDiff / 1000 / 60 / 60;
            result = Math.max(hourCount, 1) + "小时前";
        } else if (timeDiff < week) {
            long dayCount = timeDiff / 1000 / 60 / 60 / 24;
            result = Math.max(dayCount, 1) + "天前";
        } else {
            // Seven days or more, e.g. eight days ago, shows the plain yyyy-MM-dd date.
            result = formatFullDate(then);
        }
        return result;
    }

}
