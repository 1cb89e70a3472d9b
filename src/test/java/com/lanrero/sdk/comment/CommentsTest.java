/*
 * Exercises the detail screen's 热聊 tab in the full app. commentTab opens a video's detail page on
 * that tab, shown lists the texts inside the comment list, and send fills and submits the comment
 * sheet that is open. Comments are seeded through CommentData, and each test logs in with its own
 * phone numbers. The tests cover sorting, paging, posting, replies, likes, reporting and
 * sub-comment expansion.
 */
package com.lanrero.sdk.comment;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The comment tab (热聊) of the detail screen: YsCommentView and its CommentItemView rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CommentsTest {

    /** The detail screen of a video with its comment tab open. */
    static View commentTab(MainActivity main, int videoId) {
        YSDetailActivityN detail = detail(main, videoId, "", 1);
        View root = detail.getWindow().getDecorView();
        tap(root, "热聊");
        play(500);
        return root;
    }

    static List<String> shown(View root) {
        return texts(root.findViewById(R.id.list_view));
    }

    /** A slow finger swipe up over the list (no fling): it scrolls and comes to rest. */
    static void swipeUp(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger starts 90% of the way down the list and ends 10% down, at its horizontal
        // middle.
        float x = list.getWidth() / 2f, y0 = list.getHeight() * 0.9f, y1 = list.getHeight() * 0.1f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        // Twenty moves 100 ms apart, then the lift 1 s after the last move at the same point. This
        // keeps the release velocity near zero, so the list stops where the finger left it instead
        // of flinging.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, android.view.MotionEvent.ACTION_UP, x, y1, 0));
        play(200);
    }

    /** Types into the comment sheet that is open now and sends it. */
    static void send(String text) {
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.reply_input_tv)).setText(text);
        sheet.findViewById(R.id.commit_tv).performClick();
        settle(300);
    }

    @Test
    public void theListSortsNewOrHotAndLoadsTheNextPage() {
        MainActivity main = main();
        login("13800000401");
        // Posts 31 comments on video 4 and likes only the fifth. Under 按热度 that one should rank
        // above 第31条, which 按最新 shows first as the newest.
        for (int i = 1; i <= 31; i++) {
            int id = CommentData.post(4, "第" + i + "条");
            if (i == 5) {
                CommentData.like(id);
            }
        }
        View root = commentTab(main, 4);
        assertTrue(waitFor(() -> shown(root).contains("第31条")));
        assertEquals("按最新", ((android.widget.TextView) root.findViewById(R.id.sort_type_tv)).getText().toString());
        RecyclerView list = root.findViewById(R.id.list_view);
        // The first page holds 30 comments plus a footer row, 31 items. Up to ten swipes must load
        // the next page, which holds the 31st comment, bringing the count to 32.
        assertEquals("30 and the footer", 31, list.getAdapter().getItemCount());
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == 31; i++) {
            swipeUp(list);
        }
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 32));

        // Tapping the sort label switches to 按热度. scrollToPosition(0) brings the top back so the
        // liked comment's row is laid out and found in shown.
        tap(root, "按最新");
        list.scrollToPosition(0);
        assertTrue(waitFor(() -> shown(root).contains("第5条")));
        List<String> hot = shown(root);
        assertTrue(hot.toString(), hot.indexOf("第5条") < hot.indexOf("第31条"));
        assertEquals("按热度", ((android.widget.TextView) root.findViewById(R.id.sort_type_tv)).getText().toString());
    }

    @Test
    public void aPostedCommentComesFirstInTheList() {
        MainActivity main = main();
        login("13800000402");
        View root = commentTab(main, 5);
        root.findViewById(R.id.reply_input_tv).performClick();
        send("周末必看");
        assertTrue(waitFor(() -> "发布成功啦！～".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> !shown(root).isEmpty() && shown(root).contains("周末必看")));
        // The list's first text is the poster's name, 用户0402, so the new comment sits at the top.
        assertEquals("用户0402", shown(root).get(0));
    }

    @Test
    public void aReplyShowsUnderItsComment() {
        MainActivity main = main();
        login("13800000403");
        CommentData.post(5, "第一次看");
        login("13800000408");
        View root = commentTab(main, 5);
        assertTrue(waitFor(() -> shown(root).contains("第一次看")));
        // Tapping a comment opens the reply sheet for it. The reply must show below its comment,
        // and a freshly opened tab, loaded again from the server, must still hold it.
        tap(root, "第一次看");
        send("欢迎入坑");
        assertTrue(waitFor(() -> shown(root).contains("欢迎入坑")));
        List<String> rows = shown(root);
        assertTrue(rows.toString(), rows.indexOf("欢迎入坑") > rows.indexOf("第一次看"));

        View again = commentTab(main, 5);
        assertTrue("the server keeps it", waitFor(() -> shown(again).contains("欢迎入坑")));
    }

    @Test
    public void aLikeIsCountedByTheServer() {
        MainActivity main = main();
        login("13800000404");
        View root = commentTab(main, 3);
        assertTrue(waitFor(() -> shown(root).contains("追更中")));
        View row = rowWith(root, "追更中", R.id.favor_bt);
        View favor = row.findViewById(R.id.favor_bt);
        // Reads the count before clicking, so the check works whatever likes the seeded comment
        // already has.
        int likes = count(row);
        favor.performClick();
        View likedRow = row;
        assertTrue(waitFor(() -> count(likedRow) == likes + 1));

        View again = commentTab(main, 3);
        assertTrue("the server counts it", waitFor(() -> shown(again).contains(String.valueOf(likes + 1))));
    }

    private static int count(View row) {
        View num = row.findViewById(R.id.favor_num);
        // The number view is hidden while a comment has no likes, which counts as 0.
        return num.getVisibility() == View.VISIBLE ? Integer.parseInt(((android.widget.TextView) num).getText().toString()) : 0;
    }

    @Test
    public void aCommentIsReportedWithAReason() {
        MainActivity main = main();
        login("13800000405");
        View root = commentTab(main, 1);
        assertTrue(waitFor(() -> shown(root).contains("特效太震撼了")));
        View content = find(root, "特效太震撼了");
        // Climbs from the text view to main_comment_container, whose long press opens the comment
        // menu.
        while (content.getId() != R.id.main_comment_container) {
            content = (View) content.getParent();
        }
        content.performLongClick();
        settle(100);
        // Picks 举报评论 from the menu. The next dialog takes the reason; OK closes it, and the 已举报
        // toast shows once the report is answered.
        click(latestDialog().getWindow().getDecorView(), "举报评论");
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.edit_text)).setText("剧透");
        input.findViewById(R.id.ok_bt).performClick();
        assertFalse(input.isShowing());
        assertTrue(waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void subCommentsExpandAndLoadMoreFromTheServer() {
        MainActivity main = main();
        login("13800000406");
        int uid = LoginManager.getInstance().getUidAsInt();
        int id = CommentData.post(2, "悬疑感十足");
        login("13800000407");
        for (int i = 1; i <= 5; i++) {
            CommentData.reply(2, id, uid, "回复" + i);
        }
        View root = commentTab(main, 2);
        // Five replies by another user collapse to the first one under a 查看5条回复 link, so 回复2 is
        // not shown yet.
        assertTrue(waitFor(() -> shown(root).contains("查看5条回复")));
        assertTrue(shown(root).contains("回复1"));
        assertFalse(shown(root).contains("回复2"));

        tap(root, "查看5条回复");
        // Expanding shows replies 2 and 3 at once, with no wait, plus 展开更多回复. Replies 4 and 5 come
        // from the server, so they are waited for, and 收起 hides them again.
        assertTrue(shown(root).containsAll(java.util.Arrays.asList("回复2", "回复3", "展开更多回复")));
        tap(root, "展开更多回复");
        assertTrue(waitFor(() -> shown(root).containsAll(java.util.Arrays.asList("回复4", "回复5", "收起"))));
        tap(root, "收起");
        assertFalse(shown(root).contains("回复2"));
    }
}
