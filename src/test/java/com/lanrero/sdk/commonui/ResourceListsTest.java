/*
 * Covers the three lists opened from the home page: all resources with filter chips, a category
 * grid with an ad slot, and the high-score ranking. The page_cap value written into the backend
 * config limits how many items one page request returns, so paging can be seen with the small
 * seed. uncap removes it after every test, which does nothing when a test never set it. Tests that
 * favourite log in their own phone number so the favourite starts white. The category test pads
 * the seeded video list and puts the original back in finally.
 */
package com.lanrero.sdk.commonui;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrero.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The resource lists the home page opens: all resources, a category's resources, the high-score list. */
@RunWith(RobolectricTestRunner.class)
public class ResourceListsTest {

    @After
    public void uncap() {
        BACKEND.data().getAsJsonObject("config").remove("page_cap");
    }

    static int icon(View view) {
        // Returns the resource id the ImageView's drawable was created from, so it can be compared
        // with R.mipmap ids; the view must be an ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void allResourceListFiltersByChipAndPages() {
        View movies = homePage(toMain(), 1);
        // The cap is set after the home page has loaded, so only the list requests that follow are
        // limited to 4 items.
        BACKEND.data().getAsJsonObject("config").addProperty("page_cap", 4);
        tap(movies, "全部"); // the tabbed module's "all"
        AllResourceListActivity all = start(AllResourceListActivity.class, nextStarted());
        View root = all.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.ys_resource_list_view);
        // Under the cap of 4 the first page holds exactly 4 items.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部类型", "电视剧", "全部地区", "美国", "全部年份", "2021")));

        scrollToEnd(list);
        // Scrolling to the end fetches the next page, which adds 2 items to make 6.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 6)); // the next page appended

        click(root, "电视剧");
        // Picking a chip replaces the list rather than appending, leaving the 2 matching items.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(texts(list).containsAll(Arrays.asList("大唐长歌", "城市之光")));
    }

    @Test
    public void categoryListShowsItsGridWithTheAdSlotAndFollows() {
        JsonObject topic = seedItem("categories", 60); // 高分佳片
        // deepCopy keeps the original 3 videos apart from the array being padded, and the finally
        // block puts the copy back as "videos".
        JsonArray seeded = topic.getAsJsonArray("videos").deepCopy();
        // The loop appends items 0,1,2,0,1,2,0 of the copy: 3 + 7 = 10 videos.
        for (int i = 0; i < 7; i++) topic.getAsJsonArray("videos").add(seeded.get(i % 3)); // 10: the ad goes after 9
        try {
            useBackend();
            login("13912000001");
            tap(homePage(toMain(), 0), "高分");
            ResourceListActivity category = start(ResourceListActivity.class, nextStarted());
            View root = category.getWindow().getDecorView();
            RecyclerView list = root.findViewById(R.id.ys_resource_list_view);
            // The 11 adapter items are the 10 videos plus one ad slot.
            assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11));
            assertEquals("高分佳片", texts(root).get(0));
            list.scrollToPosition(9);
            // The settle lets the scroll lay out position 9, since findViewByPosition returns null
            // for rows that are not attached.
            settle(100);
            assertNotNull(list.getLayoutManager().findViewByPosition(9).findViewById(R.id.image_view));

            list.scrollToPosition(0);
            settle(100);
            View favor = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ys_resource_favor_img);
            assertEquals(R.mipmap.icon_favor_white, icon(favor));
            favor.performClick();
            // The row is looked up again after the click instead of reusing favor, because the
            // adapter may have rebound position 0 to another view.
            assertTrue(waitFor(() -> icon(list.getLayoutManager().findViewByPosition(0)
                    .findViewById(R.id.ys_resource_favor_img)) == R.mipmap.icon_favor_red_full));
        } finally {
            topic.add("videos", seeded);
        }
    }

    @Test
    public void highScoreListRanksTheCategoryAndKeepsItsFavourite() {
        useBackend();
        login("13912000002");
        View recommended = homePage(toMain(), 0);
        tap(recommended, "佳片");
        HighScoreResourceActivity highScore = start(HighScoreResourceActivity.class, nextStarted());
        View root = highScore.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "NO.1") != null));
        List<String> texts = texts(root);
        assertEquals(Arrays.asList("高分佳片", "NO.1", "星河远征", "8.6分", "主演：林星辰,苏晓雨", "NO.2", "大唐长歌"),
                texts.subList(0, 7)); // banner header with the title, then the ranks
        View favor = root.findViewById(R.id.icon_favor);
        assertEquals(R.mipmap.icon_favor_white, icon(favor));
        favor.performClick();
        // Here the same view is reused: the header's favourite icon turns red after the click.
        assertTrue(waitFor(() -> icon(favor) == R.mipmap.icon_favor_red_full));

        tap(recommended, "佳片"); // again: the favourite comes back from the server
        // A new activity is built from the second tap, so its red icon comes only from the
        // favourite the server kept.
        View again = start(HighScoreResourceActivity.class, nextStarted()).findViewById(R.id.icon_favor);
        assertTrue(waitFor(() -> icon(again) == R.mipmap.icon_favor_red_full));
    }
}
