/*
 * Tests a star's StarInfoActivity, the donut-sending sheet and StarTaskActivity. starPage is the
 * shared entry: it opens the "小视频" tab, taps the star label "林星辰" and waits for "人气榜NO.1" before
 * returning, so the profile has loaded. The star's counters are RollingTextView widgets read
 * through counter as strings. press sends a down and an up event with the clock advanced between
 * them, so the sheet's + button can be tested both as a tap and as a hold. Tests that spend donuts
 * log in their own phone number and first wait for the balance of 5.
 */
package com.lanrero.sdk.community;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.community.star.StarTaskActivity;
import com.lanrero.sdk.login.LoginManager;
import com.yy.mobile.rollingtextview.RollingTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A star's page (opened from a star label of the featured videos), sending donuts, the donut tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StarPagesTest {

    public static StarInfoActivity starPage() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        tap(root, "小视频");
        // The tab loads asynchronously, so the star label is awaited before it is tapped.
        assertTrue(waitFor(() -> texts(root).contains("林星辰")));
        tap(root, "林星辰"); // the star label of a featured video
        StarInfoActivity star = start(StarInfoActivity.class, nextStarted());
        assertTrue(waitFor(() -> find(star.getWindow().getDecorView(), "人气榜NO.1") != null));
        return star;
    }

    static String counter(View root, int id) {
        // The widget's current text is returned as a string; callers compare it with
        // String.valueOf values or parse it with parseInt.
        return ((RollingTextView) root.findViewById(id)).getText().toString();
    }

    /** A finger on the button for the given time. */
    static void press(View button, long millis) {
        // Both events carry the same down time at position 0,0; elapse moves the clock in between,
        // so 100 ms acts as a tap and 2000 ms as a hold.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        elapse(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void starInfoShowsProfileCountersTabsAndFollows() {
        useBackend();
        login("13912000011");
        View root = starPage().getWindow().getDecorView();
        List<String> texts = texts(root);
        assertEquals(Arrays.asList("林星辰", "+关注", "人气榜NO.1", "演员，代表作《星河远征》《大唐长歌》。"), texts.subList(1, 5));
        // The donut counter must equal the seeded donuts of star 1, compared as strings.
        assertEquals(seedItem("stars", 1).get("donuts").getAsString(), counter(root, R.id.star_donuts_num));
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("星河远征", "大唐长歌", "欢乐周末", "未来之城")))); // 作品集
        tap(root, "视频集");
        // passTime lets the tab switch settle before its content is awaited.
        passTime(root, 1000);
        assertTrue(waitFor(() -> texts(root).contains("星河远征幕后花絮")));
        tap(root, "表白墙");
        passTime(root, 1000);
        assertTrue(waitFor(() -> texts(root).contains("支持林星辰")));
        // The comment input row is shown on the "表白墙" tab.
        assertEquals(View.VISIBLE, root.findViewById(R.id.new_comment_layout).getVisibility());

        int fans = Integer.parseInt(counter(root, R.id.star_fan_num));
        tap(root, "+关注");
        assertTrue(waitFor(() -> find(root, "已关注") != null));
        // The fan count read before following must show exactly one more afterwards.
        assertEquals(String.valueOf(fans + 1), counter(root, R.id.star_fan_num));
    }

    @Test
    public void aStarPageComesBackWithItsWorksAfterARotation() {
        useBackend();
        // restore recreates the loaded page as after a configuration change, and the works must
        // load again.
        StarInfoActivity page = restore(starPage());
        View root = page.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("林星辰", "星河远征", "大唐长歌"))));
        // After recreation page_fragment_view holds exactly one child, not a restored one plus a
        // new one.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.page_fragment_view)).getChildCount());
    }

    @Test
    public void sendingDonutsFollowsFirstAndAnEmptyBalanceLeadsToTheTasks() {
        useBackend();
        login("13912000012");
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getDonuts() == 5)); // a new user's
        View root = starPage().getWindow().getDecorView();
        int starDonuts = seedItem("stars", 1).get("donuts").getAsInt();
        tap(root, "送甜甜圈");
        View sheet = latestDialog().getWindow().getDecorView();
        // The sheet opens at an amount of 1 with the balance of 5 shown.
        assertEquals(Arrays.asList("送出1个", "-", "1", "+", "送出", "甜甜圈：5个"), texts(sheet));
        press(sheet.findViewById(R.id.asc_bt), 100); // a tap
        assertTrue(texts(sheet).contains("送出2个"));
        press(sheet.findViewById(R.id.asc_bt), 2000); // held: repeats up to the balance
        // A tap takes the amount from 1 to 2, and a 2000 ms hold climbs to 5 and stops there
        // because the balance is 5.
        assertTrue(texts(sheet).contains("送出5个"));

        click(sheet, "送出");
        // The star's counter rises by exactly the 5 sent.
        assertTrue(waitFor(() -> String.valueOf(starDonuts + 5).equals(counter(root, R.id.star_donuts_num))));
        assertTrue(find(root, "已关注") != null); // followed on the way
        // Sending all 5 leaves the user's balance at 0.
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getDonuts() == 0));

        tap(root, "送甜甜圈");
        // With a zero balance, the next tap opens another dialog whose "去做任务" starts
        // StarTaskActivity.
        View empty = latestDialog().getWindow().getDecorView();
        click(empty, "去做任务");
        Intent tasks = nextStarted();
        assertEquals(StarTaskActivity.class.getName(), tasks.getComponent().getClassName());
    }

    @Test
    public void starTasksSignInEarnsTheDayDonut() {
        useBackend();
        login("13912000013");
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getDonuts() == 5));
        StarTaskActivity.start(toMain()); // the page an empty balance leads to
        StarTaskActivity tasks = start(StarTaskActivity.class, nextStarted());
        View root = tasks.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "签到") != null));
        TextView donuts = root.findViewById(R.id.donuts_num_tv);
        // The balance shown before signing in is the new user's 5.
        assertEquals("5", donuts.getText().toString());
        assertTrue(texts(root).containsAll(Arrays.asList("每日签到", "阅读资讯", "点赞资讯")));

        tap(root, "签到");
        // Signing in turns the task to "已完成" and raises the shown balance from 5 to 6.
        assertTrue(waitFor(() -> find(root, "已完成") != null && donuts.getText().toString().equals("6")));
        tap(root, "已完成"); // once a day
        // Tapping the finished task changes nothing and only shows the daily-limit toast.
        assertEquals("今日任务次数已达上限", lastToast());
    }
}
