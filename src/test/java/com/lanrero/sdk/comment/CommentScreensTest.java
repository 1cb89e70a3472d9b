/*
 * Drives the message screens in the full app. Comments are written through CommentData as several
 * users logged in one after another. The recipient then logs back in and opens 我的消息 from the 我的
 * tab. Each login switches the user CommentData writes as, so the order of the login calls decides
 * who wrote what. The tests cover the three message tabs, the sub-thread screen a reply opens, and
 * the older YsCommentNewActivity form.
 */
package com.lanrero.sdk.comment;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.community.StarPagesTest;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.ResourceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My messages (MyNewsActivity, from the 我的 tab), the sub-thread screen it opens, and the old comment page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CommentScreensTest {

    /**
     * Taps the 我的 tab and lets 500 ms play out before tapping 我的消息, then returns the
     * MyNewsActivity that tap started.
     */
    private static MyNewsActivity myNews(MainActivity main) {
        View root = main.getWindow().getDecorView();
        tap(root, "我的");
        play(500);
        tap(root, "我的消息");
        return opened(MyNewsActivity.class);
    }

    @Test
    public void myMessagesListMyCommentsRepliesToMeAndLikesReceived() {
        MainActivity main = main();
        login("13800000501");
        int me = LoginManager.getInstance().getUidAsInt();
        // User 0501 posts, 0502 replies to that comment and likes it, and 0501 logs back in so the
        // messages screen shows both.
        int mine = CommentData.post(9, "期待上映");
        login("13800000502");
        CommentData.reply(9, mine, me, "一起等");
        CommentData.like(mine);
        login("13800000501");

        View root = myNews(main).getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root).contains("期待上映")));
        tap(root, "回复我的");
        play(500);
        // A reply row carries the replier's name, the reply prefixed with 回复你： and the comment it
        // answers.
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("用户0502", "回复你：一起等", "期待上映"))));
        tap(root, "我收到的赞");
        play(500);
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("用户0502", "期待上映"))));
    }

    @Test
    public void theSubThreadScreenRepliesLikesAndFollowsTheAuthor() {
        MainActivity main = main();
        login("13800000503");
        int author = LoginManager.getInstance().getUidAsInt();
        // Builds a thread: 0503 posts the top comment, 0504 replies to it, and 0505 replies to
        // 0504's reply. 0504 then finds 0505's reply under 回复我的.
        int top = CommentData.post(9, "主楼");
        login("13800000504");
        int me = LoginManager.getInstance().getUidAsInt();
        int sofa = CommentData.reply(9, top, author, "沙发");
        login("13800000505");
        CommentData.reply(9, sofa, me, "楼上说得好");
        login("13800000504");

        View news = myNews(main).getWindow().getDecorView();
        tap(news, "回复我的");
        play(500);
        assertTrue(waitFor(() -> findOnScreen(news, "回复你：楼上说得好") != null));
        tap(news, "回复你：楼上说得好");
        YsCommentSublistActivity thread = opened(YsCommentSublistActivity.class);
        View root = thread.getWindow().getDecorView();
        // A reply to a reply is shown with //@ and the name of the user it answers.
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("主楼", "沙发", "楼上说得好//@用户0504"))));

        tap(root, "+关注");
        assertTrue(waitFor(() -> texts(root).contains("已关注")));
        assertTrue(ResourceApi.getUpUserInfo(author).isFollowed());

        // Takes the row holding this reply and the like layout, so the count checked is this
        // reply's and not another row's.
        View row = rowWith(root, "楼上说得好//@用户0504", R.id.like_count_layout);
        row.findViewById(R.id.like_count_layout).performClick();
        TextView likes = row.findViewById(R.id.like_num);
        assertTrue(waitFor(() -> "1".contentEquals(likes.getText())));

        EditText input = thread.findViewById(R.id.reply_input_tv);
        input.setText("我也来");
        // The reply is sent through the keyboard's send action, with no send button involved.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitFor(() -> "发布成功啦！～".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> texts(root).contains("我也来")));
    }

    @Test
    public void theOldCommentPagePostsItsFormOrCancels() {
        StarPagesTest.starPage(); // its wall of comments is a page not shown yet
        login("13800000409");
        Intent intent = new Intent(app(), YsCommentNewActivity.class).putExtra("video_id_key", 1).putExtra("comment_type_key", 0);
        YsCommentNewActivity page = start(YsCommentNewActivity.class, intent);
        View root = page.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("取消", "发表评论", "发布")));
        assertEquals("说点什么吧...", ((EditText) page.findViewById(R.id.feedback_content)).getHint().toString());
        // An empty form is not sent and the page stays open. Only after text is entered does 发布
        // post it and finish the page.
        tap(root, "发布");
        assertFalse("nothing to send, nothing sent", page.isFinishing());
        ((EditText) page.findViewById(R.id.feedback_content)).setText("老页面的评论");
        tap(root, "发布");
        assertTrue(waitFor(() -> "发布成功啦！～".equals(lastToast()) && page.isFinishing()));

        // A second instance shows that 取消 finishes the page without posting.
        YsCommentNewActivity again = start(YsCommentNewActivity.class, intent);
        tap(again.getWindow().getDecorView(), "取消");
        assertTrue(again.isFinishing());
    }
}
