/*
 * Formats millisecond durations as mm:ss or hh:mm:ss player clocks, and millisecond timestamps as
 * yyyy-MM-dd dates.
 */
package com.lanrero.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式器
 */
public class TimeFormatter {
    /**
     * 将毫秒值格式化为视频播放常用的时间格式
     *
     * @param millSec 毫秒
     * @return 格式化后的时间
     */
    public static String formatDuration(long millSec) {
        // Sub-second remainders are dropped: 3,725,400 ms gives 3725 s, which prints as
        // "01:02:05", and 65,000 ms prints as "01:05".
        int seconds = (int) (millSec / 1000);
        int second = seconds % 60;
        int minute = seconds / 60 % 60;
        // Hours do not wrap at 24, and %02d is only a minimum width, so 100 hours prints as
        // "100:00:00".
        int hour = seconds / 3600;
        String timeStr;
        if (hour > 0) {
            timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            timeStr = String.format("%02d:%02d", minute, second);
        }
        return timeStr;
    }

    /**
     * 将毫秒值格式化为日期
     *
     * @param mill 毫秒
     * @return 格式化后的日期
     */
    public static String formatDate(long mill) {
        Date date = new Date(mill);
        // A new formatter is created per call, so no SimpleDateFormat is shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }
}
