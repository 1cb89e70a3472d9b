/*
 * Drives the favourites screen under Robolectric. Each test logs in a new user and seeds follows
 * and collected categories through ResourceApi. It then opens FavorActivity from the mine tab and
 * checks what the lists show and which screen a tap starts. It also checks that a delete in edit
 * mode removes the item on the server, as read back through ResourceApi. favour waits for one
 * response per id, so the seeded data is in place before the screen opens. The review-mode test
 * edits the shared backend config and puts store_mode 1 back in a finally block, so later tests
 * still see full mode.
 */
package com.lanrero.sdk.favor;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Favourites from the mine tab: series, film lists and small videos, edited and deleted; review mode's single tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FavouritesTest {

    /** Follows the videos and collects the categories the way the detail and category pages do. */
    private static void favour(int[] videoIds, int... categoryIds) {
        // Any response is added, success or not, so the wait below only counts replies and a
        // rejected follow still lets it pass.
        List<HttpResponse> answers = new ArrayList<>();
        for (int id : videoIds) {
            ResourceBean video = new ResourceBean();
            video.setId(id);
            ResourceApi.follow(video, answers::add);
        }
        for (int id : categoryIds) {
            // Every category goes in with false; the first test then finds category 60 listed in
            // the 剧单 tab.
            ResourceApi.setVideoCatCollect(id, false, answers::add);
        }
        // For {1, 3, 8} and 60 this waits for four responses; asserting waitFor's result makes a
        // timeout fail here rather than later on an empty list.
        assertTrue(waitFor(() -> answers.size() == videoIds.length + categoryIds.length));
    }

    /**
     * "like" presses item_mine_like and any other value presses item_mine_followed; clearStarted
     * runs just before that press, so open looks for FavorActivity among what the press launches.
     */
    private static FavorActivity openFromMine(MainActivity main, String entry) {
        tapOnScreen(main.getWindow().getDecorView(), "我的");
        clearStarted();
        press(main.findViewById(entry.equals("like") ? com.lanrero.phone.R.id.item_mine_like : com.lanrero.phone.R.id.item_mine_followed));
        return open(FavorActivity.class);
    }

    /** The list row showing the text, and its delete button. */
    private static View deleteButton(View list, String name) {
        // The button is searched inside the row that matched the name, so each name reaches its
        // own delete button.
        return listRow(list, name).findViewById(R.id.del_favor_bt);
    }

    /**
     * Reads the server's follow list for one video type, up to 99 items, as ids; the tests use
     * type 0 for series and type 4 for small videos.
     */
    private static List<Integer> followed(int videoType) {
        List<Integer> ids = new ArrayList<>();
        for (ResourceBean r : ResourceApi.getCollectVideoList(videoType, "", 99)) {
            ids.add(r.getId());
        }
        return ids;
    }

    @Test
    public void seriesAndFilmListsOpenAndAreEditedAndDeleted() {
        MainActivity main = toMain();
        login("13800000161");
        // Videos 1 and 3 come back in the type 0 list, and video 8 is the small video 星河远征幕后花絮.
        // Category 60 is what the 剧单 tab shows as 高分佳片.
        favour(new int[]{1, 3, 8}, 60);
        FavorActivity favor = openFromMine(main, "followed");
        View root = favor.getWindow().getDecorView();
        assertEquals("剧集", ((TextView) favor.findViewById(R.id.left_tab)).getText().toString());
        assertTrue(waitLive(() -> findOnScreen(root, "星河远征") != null && findOnScreen(root, "大唐长歌") != null));
        assertNull(find(root, "星河远征幕后花絮")); // the small video is in the other list
        // Clears earlier starts, so started returns the detail screen opened by the tap below.
        clearStarted();
        tapOnScreen(root, "大唐长歌");
        // The tapped row's id travels as data_key_id; 3 is the id of 大唐长歌 from the favour call.
        assertEquals(3, started(YSDetailActivityN.class).getIntExtra("data_key_id", 0));

        tapOnScreen(root, "编辑");
        press(deleteButton(root, "星河远征"));
        // Checks both the screen and the server until the row is gone and video 1 is unfollowed;
        // video 3 must remain, as the next line checks.
        assertTrue(waitLive(() -> find(root, "星河远征") == null && !followed(0).contains(1)));
        assertTrue(followed(0).contains(3));
        tapOnScreen(root, "取消");

        tapOnScreen(root, "剧单");
        assertTrue(waitLive(() -> findOnScreen(root, "高分佳片") != null));
        tapOnScreen(root, "高分佳片");
        assertNotNull(started(HighScoreResourceActivity.class));
        tapOnScreen(root, "编辑");
        press(deleteButton(root, "高分佳片"));
        assertTrue(waitLive(() -> find(root, "高分佳片") == null));
        // Checked on the raw JSON: an empty list array means deleting 高分佳片 removed the only
        // collected category.
        assertTrue(ResourceApi.getVideoCatCollectList("", 99).getData().contains("\"list\":[]"));
    }

    @Test
    public void smallVideoFavouritesOpenAndAreDeleted() {
        MainActivity main = toMain();
        login("13800000162");
        // Only video 8 should appear under the like entry, and series 1 must survive the delete
        // below.
        favour(new int[]{8, 1});
        FavorActivity favor = openFromMine(main, "like");
        View root = favor.getWindow().getDecorView();
        assertEquals("我的收藏", ((TextView) favor.findViewById(R.id.left_tab)).getText().toString());
        // Under the like entry the right tab is hidden, so only one list is shown.
        assertFalse(favor.findViewById(R.id.right_tab).isShown());
        assertTrue(waitLive(() -> findOnScreen(root, "星河远征幕后花絮") != null));
        assertNull(find(root, "星河远征"));
        clearStarted();
        tapOnScreen(root, "星河远征幕后花絮");
        assertEquals(8, ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());

        tapOnScreen(root, "编辑");
        press(deleteButton(root, "星河远征幕后花絮"));
        // Deleting the only small video empties type 4, while type 0 still holds exactly [1].
        assertTrue(waitLive(() -> find(root, "星河远征幕后花絮") == null && followed(4).isEmpty()));
        assertEquals(List.of(1), followed(0));
    }

    @Test
    public void reviewModeHasOneFavouritesTab() {
        // config is the backend's shared seed object, so store_mode 0 reaches every request until
        // the finally block sets 1 again.
        JsonObject config = BACKEND.data().getAsJsonObject("config");
        config.addProperty("store_mode", 0);
        try {
            MainActivity main = toMain();
            login("13800000163");
            favour(new int[]{5});
            FavorActivity favor = openFromMine(main, "followed");
            View root = favor.getWindow().getDecorView();
            assertEquals("我的收藏", ((TextView) favor.findViewById(R.id.left_tab)).getText().toString());
            assertFalse(favor.findViewById(R.id.right_tab).isShown());
            assertTrue(waitLive(() -> findOnScreen(root, "欢乐周末") != null));
            assertNotNull(find(main.getWindow().getDecorView(), "我的收藏")); // the mine tab's entry is renamed too
        } finally {
            // Runs even when an assertion fails, because other tests expect full mode.
            config.addProperty("store_mode", 1);
        }
    }
}
