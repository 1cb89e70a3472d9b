/*
 * Drives the app from its main screen to the schedule screen, then checks the month page (weekday
 * headers, today's marker, entries and marked days), the day page that a mark opens, and the day
 * page's type filter. The default time zone is set to Asia/Shanghai before each test and restored
 * after it. The today column and the weekday check both come from Calendar.getInstance(), which
 * uses that default.
 */
package com.lanrero.sdk.schedule;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lanrero.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The schedule the home page's 追剧 tag opens: the month with its marks, the days with the type filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ScheduleTest {
    /**
     * Holds the JVM's zone from before the test so that back() can restore it for the tests that
     * follow.
     */
    private TimeZone zone;

    @Before
    public void inChina() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the server's days are China's
    }

    @After
    public void back() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void monthMarksLeadToTheDayWhoseListTheTypeFilters() {
        tap(homePage(toMain(), 0), "追剧");
        // The schedule is built from the intent that the tag tap started, not launched on its own.
        ScheduleActivity schedule = start(ScheduleActivity.class, nextStarted());
        View root = schedule.getWindow().getDecorView();
        ViewPager pages = root.findViewById(R.id.schedule_view_pager);
        View month = currentPage(pages);
        // The month's entries load asynchronously, so every text check below waits for this
        // last-listed title first.
        assertTrue(waitFor(() -> find(month, "雨夜迷踪") != null));
        List<String> texts = texts(month);
        // The first seven texts are the weekday headers, so the distance of "今" from index 7,
        // taken modulo 7, is its column. For example, "今" at index 16 gives (16 - 7) % 7 = 2,
        // which selects the third header.
        int todayColumn = (texts.indexOf("今") - 7) % 7;
        // Calendar numbers Sunday as 1 and Saturday as 7, so (d + 5) % 7 maps Monday (2) to 0,
        // which is "一", and Sunday (1) to 6, which is "日".
        assertEquals("一二三四五六日".charAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7) + "", texts.get(todayColumn));
        // The time text comes right before its title, so the pair is taken as a sublist ending at
        // the title.
        assertEquals(Arrays.asList("20:00", "未来之城"), texts.subList(texts.indexOf("未来之城") - 1, texts.indexOf("未来之城") + 1));
        assertTrue(texts.indexOf("未来之城") < texts.indexOf("大唐长歌") && texts.indexOf("欢乐周末") < texts.indexOf("雨夜迷踪"));
        ViewGroup days = month.findViewById(R.id.month_view);
        List<View> marked = new ArrayList<>();
        // The loop starts at child 1, so the month view's first child is never counted as a day.
        for (int i = 1; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).findViewById(R.id.day_mark).getVisibility() == View.VISIBLE) marked.add(days.getChildAt(i));
        }
        assertEquals(4, marked.size()); // today, +1, +2 and +5 days

        // marked keeps child order, so index 1 is the second marked day, which is the day after
        // today.
        marked.get(1).performClick(); // tomorrow
        // Clicking a day mark moves the outer pager to its day page (item 1). The inner day pager
        // then lands on that day's position, which is also 1.
        assertEquals(1, pages.getCurrentItem());
        ViewPager dayPager = root.findViewById(R.id.day_view_pager);
        assertEquals(1, dayPager.getCurrentItem());
        View day = currentPage(dayPager);
        assertTrue(waitFor(() -> find(day, "大唐长歌") != null));

        tap(day, "综合");
        // The type button opens a popup window. The choice is clicked in that popup's content,
        // found as the latest popup shown.
        click(shadowOf(app()).getLatestPopupWindow().getContentView(), "电影");
        // With the film filter, the day has no entries, so the empty text shows and the series
        // title disappears. Choosing the series type brings it back.
        assertTrue(waitFor(() -> find(day, "暂无数据") != null && find(day, "大唐长歌") == null));
        tap(day, "电影");
        click(shadowOf(app()).getLatestPopupWindow().getContentView(), "电视剧");
        assertTrue(waitFor(() -> find(day, "大唐长歌") != null));
    }
}
