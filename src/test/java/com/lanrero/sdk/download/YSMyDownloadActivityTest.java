/*
 * Checks YSMyDownloadActivity over two stored downloads set up by DogeEnv. setUp builds a fresh
 * env, runs vc0101 to its end and adds vc0301 paused, then starts the screen and lets 600 ms of
 * main-looper time pass. The helpers read the screen as a finger would see it: row() lays out the
 * list so a view holder exists for a position, text() reads a view in that row, and menu() opens
 * the title popup and clicks an item by its label. Each test stops the env's server afterwards,
 * which also clears the api.host property.
 */
package com.lanrero.sdk.download;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetro.support.DogeInfoManager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.player.DogePlayerAcitivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The downloads screen over a finished download (星河远征) and a paused one (大唐长歌 第1集): rows kept
 * current by the SDK's progress reports, the title menu, taps on rows and the edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YSMyDownloadActivityTest {
    /**
     * A new DogeEnv for each test clears the SDK's static state and starts its own server.
     */
    private DogeEnv env;
    private YSMyDownloadActivity screen;

    @Before
    public void setUp() throws Exception {
        env = new DogeEnv();
        env.download("vc0101");
        env.addPaused("vc0301");
        screen = Robolectric.buildActivity(YSMyDownloadActivity.class).setup().get();
        idle(600); // the list shows once the loading dialog is gone
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void rowsFollowProgressAndTapsResumePauseOrPlay() throws Exception {
        assertEquals("星河远征", text(0, R.id.tv_video_name)); // finished rows first
        assertEquals("已完成", text(0, R.id.tv_video_state));
        assertEquals("大唐长歌 第1集", text(1, R.id.tv_video_name));
        assertEquals("已暂停", text(1, R.id.tv_video_state));
        // The paused record takes its size from DogeEnv.add, 4044 bytes, which is 4044 / 1024 ≈
        // 3.95 KB, with nothing received yet.
        assertEquals("0B / 3.95KB", text(1, R.id.tv_video_size));
        synchronized (DogeInfoManager.downloadTasks) { // a started download waits here before its first report
            // Each tap on the paused row starts it and the next one pauses it again; the menu's
            // start-all and stop-all do the same, and each state is read back at once while the
            // lock is held.
            row(1).performClick();
            assertEquals("下载中", text(1, R.id.tv_video_state));
            row(1).performClick();
            assertEquals("已暂停", text(1, R.id.tv_video_state));
            menu("全部开始");
            assertEquals("下载中", text(1, R.id.tv_video_state));
            menu("全部停止");
            assertEquals("已暂停", text(1, R.id.tv_video_state));
            menu("全部开始"); // its report reaches the row before any of the download's
        }
        // With the lock released the download runs to its end, and the row shows it finished with
        // a full progress bar.
        await(() -> text(1, R.id.tv_video_state).equals("已完成"));
        assertEquals(100, ((ProgressBar) row(1).findViewById(R.id.pb_video)).getProgress());
        // Tapping the finished row asks for DogePlayerAcitivty with that row's vcode.
        row(0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(DogePlayerAcitivty.class.getName(), play.getComponent().getClassName());
        assertEquals("vc0101", play.getStringExtra("video_code"));
    }

    @Test
    public void editSelectAllDeleteCancelsDownloads() throws Exception {
        // Edit mode shows the bottom menu and a select mark on each row.
        menu("编辑");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom_menu).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_select).getVisibility());
        row(1).performClick();
        assertEquals("删除（1）", ((TextView) screen.findViewById(R.id.tv_delete)).getText().toString());
        // Select all takes both rows and switches its own label to the deselect text.
        screen.findViewById(R.id.tv_all_select).performClick();
        assertEquals("删除（2）", ((TextView) screen.findViewById(R.id.tv_delete)).getText().toString());
        assertEquals("全不选", ((TextView) screen.findViewById(R.id.tv_all_select)).getText().toString());
        // Deleting both rows leaves the empty-list message and hides the bottom menu; it also
        // removes both stored records and both folders.
        screen.findViewById(R.id.tv_delete).performClick();
        idle(600);
        assertEquals("暂无下载数据", ((TextView) screen.findViewById(R.id.tv_bg_message)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom_menu).getVisibility());
        assertNull(env.record("vc0101"));
        assertNull(env.record("vc0301"));
        // vc0101's folder is polled until it is gone, while vc0301's must already be absent.
        await(() -> !env.folder("vc0101").exists());
        assertFalse(env.folder("vc0301").exists());
    }

    /**
     * Moves the main looper's clock ahead by ms and runs the tasks due by then; with 0 it runs
     * only those already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View row(int position) {
        // Pending main-thread work runs first, then a 1080 × 1920 measure and layout binds the
        // rows. A position that is not laid out has no holder, and the call then throws.
        idle(0);
        RecyclerView list = screen.findViewById(R.id.rv_video_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Opens the title menu and taps an item. */
    private void menu(String item) {
        screen.findViewById(R.id.ys_search_title_right_layout).performClick();
        // The menu is the latest popup the app showed. Every item whose label matches is clicked,
        // and none is clicked if no label matches.
        ViewGroup items = shadowOf(env.app).getLatestPopupWindow().getContentView().findViewById(R.id.content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
    }
}
