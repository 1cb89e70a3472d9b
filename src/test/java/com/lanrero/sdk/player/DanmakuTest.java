/*
 * Opens a detail screen, waits until its player is playing, and inspects the player's danmaku
 * layer by drawing it onto a Canvas that records each text with its colour and position. Taps go
 * in as raw touch events at those positions, so the operation panel opens as it would for a
 * finger. listed asks the server through a fresh DanmakuLoader, which lets tests confirm sends,
 * likes, +1s and reports apart from the screen. Each open replaces detail and player. The settings
 * test relies on settings surviving a finish and a new open.
 */
package com.lanrero.sdk.player;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.player.danmaku.Danmaku;
import com.lanrero.sdk.player.danmaku.DanmakuLoader;
import com.lanrero.sdk.player.subview.DanmakuView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Danmaku over the player of a detail screen: from the server in time, sent, liked, added again, reported, set up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DanmakuTest {
    /**
     * Set by open and read by every helper; each open replaces both.
     */
    private YSDetailActivityN detail;
    private CTMediaPlayView player;

    @Rule
    public final TestRule longEpisodes = longEpisodes(1, 3);

    private void open(MainActivity main, int id, String episode, int type) {
        detail = detail(main, id, episode, type);
        player = player(detail);
        untilPlaying(player);
    }

    private View v(int id) {
        return player.findViewById(id);
    }

    private DanmakuView layer() {
        // The layer is the first child of view_danmaku_back, looked up on each call so it follows
        // the current player.
        return (DanmakuView) ((ViewGroup) v(R.id.view_danmaku_back)).getChildAt(0);
    }

    /** What the layer draws now: each text with its colour and where it is (x, baseline). */
    private Map<String, float[]> drawn() {
        // A LinkedHashMap keeps draw order; a text drawn twice keeps only its last entry.
        Map<String, float[]> texts = new LinkedHashMap<>();
        layer().draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Stored as {colour, x, baseline y} in floats; callers cast index 0 back to int to
                // compare colours.
                texts.put(text, new float[]{paint.getColor(), x, y});
            }
        });
        return texts;
    }

    private void fullScreen() {
        v(R.id.app_video_full_screen).performClick();
        // Plays 200 ms so the full-screen layout is in place before the next step.
        play(200);
    }

    /** Taps the danmaku with this text where it is drawn now, as a finger on the screen would. */
    private void tapDanmaku(String text) {
        // Allows up to 8000 ms of play, because danmaku appear at their video time.
        assertTrue(text + " is shown", playUntil(() -> drawn().containsKey(text), 8000));
        float[] at = drawn().get(text);
        long t = SystemClock.uptimeMillis();
        // Moves 4 px right of the start and 4 px above the baseline to land on the glyphs; e.g. a
        // text drawn at (100, 40) is touched at (104, 36).
        float x = at[1] + 4, y = at[2] - 4;
        layer().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN, then UP 50 ms later at the same point, makes a tap, not a drag.
        layer().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
    }

    /** The danmaku the server lists for an episode (from its start), as the player's loader fetches them. */
    static List<Danmaku> listed(long episodeId) {
        List<Danmaku> list = new ArrayList<>();
        boolean[] done = {false};
        DanmakuLoader loader = new DanmakuLoader();
        // The done flag is set once the listener delivers a list, which ends the wait below.
        loader.setListener((id, danmakus) -> {
            list.addAll(danmakus);
            done[0] = true;
        });
        // Starts from time 0, so the list covers the episode from its beginning.
        loader.loadDanmaku(episodeId, 0, true);
        assertTrue(waitFor(() -> done[0]));
        return list;
    }

    static Danmaku find(List<Danmaku> list, String message) {
        for (Danmaku danmaku : list) {
            // Returns the first exact match by message, or null when none matches.
            if (danmaku.getMessage().equals(message)) {
                return danmaku;
            }
        }
        return null;
    }

    @Test
    public void danmakuFromTheServerComesInWithTheVideosTime() {
        open(main(), 1, "1", 1);
        // Past 2000 ms of play, 好看 must not be drawn yet.
        assertTrue(playUntil(() -> player.getCurrentTime() > 2000, 5000));
        assertFalse("好看 (at 3 s) waits for its time", drawn().containsKey("好看"));
        assertTrue(playUntil(() -> drawn().containsKey("好看"), 3000));
        assertTrue(player.getCurrentTime() + " ms", player.getCurrentTime() >= 3000);
        // Index 0 holds the paint colour, cast back to int for the comparison with #FF0000.
        assertEquals(Color.parseColor("#FF0000"), (int) drawn().get("好看")[0]);
    }

    @Test
    public void aDanmakuSentInAColourIsShownAndListedByTheServer() {
        MainActivity main = main();
        login("13800000301");
        open(main, 1, "1", 1);
        play(1000);
        fullScreen();
        showControls(player);
        tap(v(R.id.app_video_bottom_box), "发弹幕");
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup colors = dialog.findViewById(R.id.color_choose_view);
        // Dot colours come from each child's background; choosing child 2 must give #FF2828 both
        // on screen and on the server.
        assertEquals(Color.parseColor("#FFCC01"), dotColor(colors.getChildAt(1)));
        assertEquals(Color.parseColor("#FF2828"), dotColor(colors.getChildAt(2)));
        colors.getChildAt(2).performClick();
        ((EditText) dialog.findViewById(R.id.edit_danmu)).setText("第一次来");
        dialog.findViewById(R.id.btn_send_danmu).performClick();
        assertFalse(dialog.isShowing());

        assertTrue(playUntil(() -> drawn().containsKey("第一次来"), 3000));
        assertEquals(Color.parseColor("#FF2828"), (int) drawn().get("第一次来")[0]);
        // Episode 101 is what the server lists for the episode this test played.
        Danmaku sent = find(listed(101), "第一次来");
        assertNotNull(sent);
        assertEquals(Color.parseColor("#FF2828"), sent.getColorValue());
    }

    private static int dotColor(View dot) {
        // getCurrent takes the state list's drawable for the dot's present state; its layer 1 is a
        // GradientDrawable whose fill colour is returned.
        LayerDrawable normal = (LayerDrawable) dot.getBackground().getCurrent();
        return ((GradientDrawable) normal.getDrawable(1)).getColor().getDefaultColor();
    }

    @Test
    public void aTappedDanmakuIsLiked() {
        MainActivity main = main();
        login("13800000302");
        open(main, 3, "1", 2);
        fullScreen();
        tapDanmaku("开播了");
        View operation = v(R.id.custom_danmaku_operation);
        assertTrue(operation.isShown());
        assertEquals("开播了", ((TextView) operation.findViewById(R.id.danmaku_text)).getText().toString());
        tap(operation, "点赞");
        assertTrue(waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(operation.isShown());
        // Checked on the server's list rather than the screen, so the like must have been stored.
        assertTrue("the server keeps the like", listed(301).stream().anyMatch(d -> d.getMessage().equals("开播了") && d.isLiked()));
    }

    @Test
    public void aTappedDanmakuIsSentAgainWithPlusOne() {
        MainActivity main = main();
        login("13800000304");
        // Counted before the +1, so the check below needs exactly one more copy on the server.
        int before = countOf(listed(301), "开播了");
        open(main, 3, "1", 2);
        fullScreen();
        tapDanmaku("开播了");
        tap(v(R.id.custom_danmaku_operation), "+1");
        assertTrue(waitFor(() -> countOf(listed(301), "开播了") == before + 1));
    }

    static int countOf(List<Danmaku> list, String message) {
        int n = 0;
        for (Danmaku danmaku : list) {
            // Counts exact message matches only.
            n += danmaku.getMessage().equals(message) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aTappedDanmakuIsReportedOnce() {
        MainActivity main = main();
        login("13800000303");
        open(main, 3, "1", 2);
        fullScreen();
        // The same danmaku is reported twice: the first report must give 举报成功 and the second
        // 已举报过该弹幕.
        for (String expected : new String[]{"举报成功", "已举报过该弹幕"}) {
            tapDanmaku("开播了");
            tap(v(R.id.custom_danmaku_operation), "举报");
            View menu = v(R.id.danmaku_report_menu);
            assertTrue(menu.isShown());
            // Plays 100 ms so the report menu is laid out before its items are tapped.
            play(100);
            tap(menu, "恶意刷屏");
            tap(menu, "提交");
            // The confirmation dialog's 举报 button submits the report.
            click(latestDialog().getWindow().getDecorView(), "举报");
            assertTrue(expected, waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(menu.isShown());
        }
    }

    /** A tap at a fraction of a bar's width, as a finger sets it. */
    private static void touch(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the left padding plus a fraction of the track width; e.g. width 300 with 10 px
        // padding on each side at 0.4 gives 10 + 280 × 0.4 = 122.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // Touches at half the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void danmakuSettingsApplyAndAreKeptForTheNextVideo() {
        MainActivity main = main();
        open(main, 1, "1", 1);
        fullScreen();
        v(R.id.iv_danmaku_setting).performClick();
        play(100);
        assertTrue(v(R.id.custom_danmaku_setting).isShown());
        touch(v(R.id.alpha_seek_bar), 0.4f);
        touch(v(R.id.text_size_seek_bar), 1f);
        touch(v(R.id.area_seek_bar), 0.34f);
        touch(v(R.id.speed_seek_bar), 0f);
        // A tap at 0.4 of the alpha bar sets the layer's alpha to about 0.4.
        assertEquals(0.4f, layer().getAlpha(), 0.02f);
        assertEquals("120%", text(R.id.text_size_text_view));
        // Area, speed and the layer's weight are recorded as they stand, because they must read
        // the same after reopening.
        String area = text(R.id.area_text_view), speed = text(R.id.speed_text_view);
        float layerWeight = ((android.widget.LinearLayout.LayoutParams) layer().getLayoutParams()).weight;
        tap(v(R.id.custom_danmaku_setting), "合并重复弹幕");
        assertTrue(v(R.id.danmaku_repeat).isSelected());

        // Finishing this screen and opening video 3 shows whether the settings carry over to a new
        // player.
        detail.finish();
        open(main, 3, "1", 2);
        assertEquals(0.4f, layer().getAlpha(), 0.02f);
        assertEquals("40%", text(R.id.alpha_text_view));
        assertEquals("120%", text(R.id.text_size_text_view));
        assertEquals(area, text(R.id.area_text_view));
        assertEquals(speed, text(R.id.speed_text_view));
        assertEquals(layerWeight, ((android.widget.LinearLayout.LayoutParams) layer().getLayoutParams()).weight, 0.01f);
    }
}
