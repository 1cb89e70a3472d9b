/*
 * Turns a Calendar into display text: the day of the month as digits and the weekday as its short
 * Chinese name.
 */
package com.lanrero.framework.util;

import java.util.Calendar;

/**
 * 日历日期显示文字
 */
public class CalendarUtil {

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 当月第几天，如 "5"、"21"
     */
    public static String getDayOfMonth(Calendar calendar) {
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 星期几，如 "周一"
     */
    public static String getWeekName(Calendar calendar) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives index 0 to
        // 6, e.g. MONDAY (2) picks "周一".
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
