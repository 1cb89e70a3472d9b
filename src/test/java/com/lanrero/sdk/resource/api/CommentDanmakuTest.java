/*
 * Posts comments, replies and danmaku through the app's API classes as a logged-in user, then
 * reads them back through the listing calls. Callbacks arrive off the test thread. Raw responses
 * therefore collect in a CopyOnWriteArrayList and typed results in Got, and every check waits with
 * await. Shield words are synced in setUp before login, because the refusal checks depend on them
 * being held locally.
 */
package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.player.danmaku.Danmaku;
import com.lanrero.sdk.player.danmaku.DanmakuLoader;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoSublistBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Comments and danmaku: posted through the app's API classes, then listed back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentDanmakuTest {
    private LocalBackend backend;
    private final List<HttpResponse> responses = new CopyOnWriteArrayList<>();

    static class Got<T> extends SimpleHttpCallback<T> {
        /**
         * The field is volatile so that result, polling on the test thread, sees the value written
         * on the callback thread.
         */
        volatile T result;

        public void onStart() {
        }

        public void onSuccess(ParsedResponse<T> parsedResponse) {
            result = parsedResponse.getResult();
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        ShieldWordApi.syncShieldWords(); // as AppInitializer.initCore does
        // Two words are expected from the sync. Posting starts only once they are loaded, so a
        // refusal never depends on timing.
        await(() -> ShieldWordApi.getShieldWords().length == 2);
        backend.login("13800000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private HttpResponse next() throws InterruptedException {
        // n is computed before waiting, so the call returns the first response that arrives after
        // it is made. Each request is therefore followed by exactly one next().
        int n = responses.size() + 1;
        await(() -> responses.size() >= n);
        return responses.get(n - 1);
    }

    private static <T> T result(Got<T> got) throws InterruptedException {
        await(() -> got.result != null);
        return got.result;
    }

    @Test
    public void commentAndReplyArePostedThenListed() throws Exception {
        CommentApi.postComment(3, "服化道很用心", responses::add);
        // The reply below needs the new comment's id, which is read from comment_id in the
        // response data.
        int id = new JSONObject(next().getData()).getInt("comment_id");
        CommentApi.postCommentWithReply(0, 3, "同感", id, 0, id, responses::add);
        assertTrue(next().isSuccess());

        Got<CommentVideoCommentsBean> list = new Got<>();
        CommentApi.getVideoComments(3, 1, 0, 10, list); // newest first
        CommentVideoCommentsBean.CommentListBean top = result(list).getComment_list().get(0);
        assertEquals("服化道很用心", top.getContent());
        assertEquals("用户0001", top.getFrom_user_name());
        assertEquals(1, top.getSub_num());
        // There are two comments: the seeded one on video 3 and the new one. The new one comes
        // first and counts its reply in sub_num.
        assertEquals(2, result(list).getComment_list().size());

        Got<CommentVideoSublistBean> replies = new Got<>();
        CommentApi.getCommentSublist(id, 0, 10, replies);
        assertEquals("同感", result(replies).getSublist().get(0).getContent());
    }

    @Test
    public void commentWithShieldWordOrTooLongIsRefusedLocally() throws Exception {
        CommentApi.postComment(3, "这是垃圾", responses::add);
        // Both posts get code -2: one contains a shield word, the other is 47 characters long. The
        // listing afterwards still holds only the seeded comment.
        assertEquals(-2, next().getCode());
        CommentApi.postComment(3, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七", responses::add);
        assertEquals(-2, next().getCode());

        Got<CommentVideoCommentsBean> list = new Got<>();
        CommentApi.getVideoComments(3, 1, 0, 10, list);
        assertEquals(1, result(list).getComment_list().size()); // the seed's only comment on video 3
    }

    @Test
    public void danmakuIsSentThenLoadedForItsWindow() throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        DanmuApi.sendDanmu(301, "名场面", 5, "FF0000", (state, response) -> states.add(state));
        DanmuApi.sendDanmu(301, "骗子剧情", 6, "FFFFFF", (state, response) -> states.add(state));
        await(() -> states.size() == 2);
        // containsAll is used because the two callbacks may arrive in either order; one send is
        // accepted with 0 and the other refused with -2.
        assertTrue(states.toString(), states.containsAll(Arrays.asList(0, -2)));

        List<String> shown = new CopyOnWriteArrayList<>();
        DanmakuLoader loader = new DanmakuLoader();
        loader.setListener((episodeId, list) -> {
            for (Danmaku d : list) shown.add(d.getOffsetMs() + " " + d.getMessage());
        });
        loader.loadDanmaku(301, 0, true);
        await(() -> !shown.isEmpty());
        // Only the accepted danmaku is loaded, next to the seeded one. The 5 passed to sendDanmu
        // comes back as an offsetMs of 5000.
        assertEquals(new ArrayList<>(Arrays.asList("2000 开播了", "5000 名场面")), new ArrayList<>(shown));
    }
}
