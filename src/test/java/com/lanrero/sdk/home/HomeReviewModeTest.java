/*
 * Runs the home screen with the shared backend config set to store_mode 0 before each test and
 * back to 1 after. The tests check what the recommendation page and the first category page show
 * in that mode. The follow-toggle test reads a card's favour icon through Robolectric's drawable
 * shadow and confirms each click against the server's follow list.
 */
package com.lanrero.sdk.home;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.ResourceApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Home in review mode (store_mode 0): HomeFragment, no small-video tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeReviewModeTest {

    @Before
    public void reviewMode() {
        // The config object is shared by every test, so the @After below must restore store_mode
        // 1.
        BACKEND.data().getAsJsonObject("config").addProperty("store_mode", 0);
    }

    @After
    public void fullMode() {
        BACKEND.data().getAsJsonObject("config").addProperty("store_mode", 1);
    }

    @Test
    public void recommendationsAndTypePagesShowBannerTagsAndClassifyRows() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        View recommended = homePage(main, 0);
        List<String> texts = texts(recommended);
        // The small-video tab is searched on the whole window, not only on the recommendation
        // page.
        assertFalse(texts(root).contains("小视频"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("高分", "追剧", "收藏", "电影", "电视剧", "综艺", "大唐长歌")));

        View movies = homePage(main, 1);
        texts = texts(movies);
        // banner of category 1, its row tags (menu_tp 1), one classify row per sub-category tag (menu_tp 2)
        assertEquals(Arrays.asList("悬疑推理", "高分", "动作", "更多"), texts.subList(0, 4));
        // 星河远征 comes after those first four texts, inside a classify row.
        assertTrue(texts.contains("星河远征"));
    }

    /** The follow toggle on the card of the named resource (a row's cards are built again on each bind). */
    static int favorIcon(View root, String name, boolean click) {
        ImageView favor = rowWith(root, name, R.id.ys_resource_favor_img).findViewById(R.id.ys_resource_favor_img);
        if (click) {
            favor.performClick();
        }
        // Returns the resource the drawable was inflated from, for comparison with
        // icon_favor_white or icon_favor_red_full. Right after a click this can still be the old
        // icon until the request returns.
        return shadowOf(favor.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aClassifyRowFollowToggleFollowsAndUnfollows() {
        useBackend();
        login("13912000006");
        View movies = homePage(toMain(), 1);
        // Straight after the click the icon is still white; only the server's answer turns it red,
        // hence the waitFor.
        assertEquals(R.mipmap.icon_favor_white, favorIcon(movies, "星河远征", true));
        assertTrue(waitFor(() -> favorIcon(movies, "星河远征", false) == R.mipmap.icon_favor_red_full));
        // Video 1, shown as 星河远征, is now first in the user's type 0 follow list.
        assertEquals(1, ResourceApi.getCollectVideoList(0, "", 11).get(0).getId());

        favorIcon(movies, "星河远征", true);
        assertTrue(waitFor(() -> favorIcon(movies, "星河远征", false) == R.mipmap.icon_favor_white));
        // A second click unfollows and leaves type 0 empty for this user.
        assertTrue(ResourceApi.getCollectVideoList(0, "", 11).isEmpty());
    }
}
