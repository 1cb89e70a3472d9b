/*
 * Tests the small-video tab from the app's start: its category tabs, the featured page with its
 * tag row, and a category feed's paging, refresh and ad slot. It also covers the detail summary's
 * follow, like, collect, share, label and related-video actions, plus the all-tags and ranking
 * pages. smallVideoTab taps the tab and returns its fragment. page waits until the child page with
 * a given title has a view. video looks up backend records by id so tests can edit them. Every
 * test that changes BACKEND's shared data undoes the change in finally.
 */
package com.lanrero.sdk.smallvideonew;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;
import com.lanrero.sdk.commonui.PlayListActivity;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.fragment.FeaturedVideoFragment;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.smallvideo.SmallTagListActivity;
import com.lanrero.sdk.smallvideo.SmallVideoActivity;
import com.lanrero.sdk.widget.v2ui.PlayerListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The small-video tab from the app's start: categories, the featured page, a category's feed and a video's summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // a tall phone: the feed's first rows all on the screen
public class SmallVideoTabTest {

    @Before
    public void freshAdCache() throws Exception {
        // a new process starts with no category ads cached; in this JVM the cache outlives a test
        java.lang.reflect.Field cache = com.lanrero.sdk.adcache.AdCache.class.getDeclaredField("categoryAds");
        // The field is static, so get(null) reads it. If it is renamed or its type changes, this
        // setup fails before any test runs.
        cache.setAccessible(true);
        ((android.util.SparseArray<?>) cache.get(null)).clear();
    }

    private static SmallVideoFragment smallVideoTab(MainActivity main) {
        tapOnScreen(main.getWindow().getDecorView(), "小视频");
        // The first SmallVideoFragment attached to the main screen is returned. If there is none,
        // an AssertionError is thrown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmallVideoFragment) {
                return (SmallVideoFragment) f;
            }
        }
        throw new AssertionError("no small-video tab");
    }

    /** The tab's page with this title, once it has its view. */
    private static View page(SmallVideoFragment tab, String title) {
        // A one-element array lets the waiting lambda hand the fragment it found back to this
        // method.
        Fragment[] found = new Fragment[1];
        assertTrue(title, waitLive(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // Category pages carry their SmallTypeBean under "data_type". The featured page is
                // recognized by its class instead.
                Object type = f.getArguments() == null ? null : f.getArguments().getSerializable("data_type");
                boolean featured = f instanceof FeaturedVideoFragment && title.equals("精选");
                // && binds tighter than ||, so this is (featured || matching category type), and
                // it requires a created view in both cases.
                if (f.getView() != null && (featured || type instanceof SmallTypeBean && title.equals(((SmallTypeBean) type).getName()))) {
                    found[0] = f;
                }
            }
            // If several pages match, the last one found in this pass is kept.
            return found[0] != null;
        }));
        return found[0].getView();
    }

    private static List<String> titles(PlayerListView list) {
        List<String> names = new ArrayList<>();
        for (ResourceBean r : list.getData()) {
            names.add(r.getName());
        }
        return names;
    }

    private static JsonObject video(int id) {
        for (com.google.gson.JsonElement e : BACKEND.data().getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no video " + id);
    }

    @Test
    public void categoriesAndTheFeaturedPageWithItsTags() {
        MainActivity main = toMain();
        SmallVideoFragment tab = smallVideoTab(main);
        TabLayout tabs = tab.getView().findViewById(R.id.ys_classify_tab);
        // Categories load asynchronously, so the tab count is awaited before the titles are read.
        assertTrue(waitLive(() -> tabs.getTabCount() == 3));
        assertEquals("精选", tabs.getTabAt(0).getText().toString());
        assertEquals("搞笑", tabs.getTabAt(1).getText().toString());
        assertEquals("音乐", tabs.getTabAt(2).getText().toString());

        View featured = page(tab, "精选");
        PlayerListView list = featured.findViewById(R.id.small_type_list_view);
        assertTrue(waitLive(() -> list.getData().size() == 3));
        assertEquals("星河远征幕后花絮", titles(list).get(0)); // the most viewed first
        View tags = featured.findViewById(R.id.tag_flow_layout);
        assertNotNull(find(tags, "搞笑"));
        clearStarted();
        // A tag in the featured header opens the play-list screen.
        press(find(tags, "音乐"));
        assertNotNull(started(PlayListActivity.class));
    }

    @Test
    public void aCategoryFeedRefreshesLoadsMoreAndShowsTheCategoryAd() {
        List<Integer> added = new ArrayList<>();
        // The 25 copies of video 6 get ids 5001 to 5025 and zero views. This fills the category
        // beyond one page so that loading more has something to fetch.
        for (int i = 1; i <= 25; i++) { // more than one page of 20
            JsonObject v = video(6).deepCopy();
            v.addProperty("id", 5000 + i);
            v.addProperty("name", "搞笑合集" + i);
            v.addProperty("view_counts", 0);
            BACKEND.addVideo(v);
            added.add(5000 + i);
        }
        JsonObject guitar = video(7);
        try {
            MainActivity main = toMain();
            SmallVideoFragment tab = smallVideoTab(main);
            tapOnScreen(tab.getView(), "搞笑");
            PlayerListView list = page(tab, "搞笑").findViewById(R.id.small_type_list_view);
            // The first page holds 20 entries, and the more-viewed originals come before the
            // zero-view copies.
            assertTrue(waitLive(() -> list.getData().size() == 20));
            assertEquals("猫咪的日常", titles(list).get(0));
            // The guitar video is in a different category until it is moved below.
            assertFalse(titles(list).contains("街头吉他弹唱"));

            RecyclerView rows = list.findViewById(R.id.v2_home_resource_list);
            // The feed is a RecyclerView, so row 2 has a view holder only once it has been laid
            // out.
            assertTrue(waitLive(() -> rows.findViewHolderForAdapterPosition(2) != null));
            // the category's feed ad sits in the row of its slot position (2), not in the others
            assertTrue(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.advert_container).isShown());
            assertFalse(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.advert_container).isShown());

            // Scrolling to the last row triggers loading the next page. The list grows to 27, with
            // the last copy at index 26.
            rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
            assertTrue(waitLive(() -> list.getData().size() == 27));
            assertEquals("搞笑合集25", titles(list).get(26));

            // Moving the guitar video into this category means only a fresh fetch can show it. The
            // refresh also resets the list to a single page of 20.
            guitar.addProperty("category_id", 41);
            list.onRefresh(); // the pull-to-refresh gesture's callback
            assertTrue(waitLive(() -> titles(list).contains("街头吉他弹唱")));
            assertEquals(20, list.getData().size());
        } finally {
            guitar.addProperty("category_id", 42);
            // The copies are removed by id and the guitar video's category is restored, whatever
            // the outcome.
            added.forEach(BACKEND::removeVideo);
        }
    }

    @Test
    public void theSummaryFollowsTheUploaderLikesCollectsSharesAndOpensLabelsAndRelatedVideos() {
        JsonArray catLabels = video(6).getAsJsonArray("labels");
        catLabels.add(4); // the cat video shares a label (林星辰) with the one opened
        try {
            MainActivity main = toMain();
            // Following, liking and collecting all need a logged-in account, so the login comes
            // before the detail screen opens.
            login("13800000141");
            SmallVideoFragment tab = smallVideoTab(main);
            tapOnScreen(tab.getView(), "搞笑");
            PlayerListView list = page(tab, "搞笑").findViewById(R.id.small_type_list_view);
            assertTrue(waitLive(() -> titles(list).contains("星河远征幕后花絮")));
            clearStarted();
            tapOnScreen(list, "星河远征幕后花絮"); // its title row
            SmallDetailActivity detail = open(SmallDetailActivity.class);
            View root = detail.getWindow().getDecorView();
            // The related list includes the cat video because of the label added above.
            assertTrue(waitLive(() -> find(root, "阿猫日记") != null && find(root, "猫咪的日常") != null));

            press(find(root, "+关注"));
            assertTrue(waitLive(() -> find(root, "已关注") != null));
            // The button text changing is not enough on its own, so the follow is also read back
            // from the backend.
            assertTrue(ResourceApi.getUpUserInfo(201).isFollowed());

            TextView likes = detail.findViewById(R.id.like_num_tv);
            // The like count is read first so the check after liking is relative to it.
            int before = Integer.parseInt(likes.getText().toString());
            press(detail.findViewById(R.id.like_num_layout));
            assertTrue(waitLive(() -> String.valueOf(before + 1).contentEquals(likes.getText())));
            press(detail.findViewById(R.id.followed_num_layout));
            // Pressing the collect button adds the video to the account's collection, which is
            // polled until it is no longer empty.
            assertTrue(waitLive(() -> !ResourceApi.getCollectVideoList(4, "", 99).isEmpty()));
            ResourceBean collected = ResourceApi.getCollectVideoList(4, "", 99).get(0);
            assertEquals(8, collected.getId());
            // The collected entry is video 8, which was liked just before, so it comes back marked
            // as liked.
            assertTrue(collected.isLiked());

            press(detail.findViewById(R.id.share_iv));
            assertTrue(waitLive(() -> latestDialog() != null && latestDialog().isShowing()));
            press(find(latestDialog().getWindow().getDecorView(), "复制链接"));
            ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Copy link" in the share dialog puts a link carrying the video and episode ids on
            // the clipboard.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("videoid=8&episodeid=801"));

            View labels = detail.findViewById(R.id.labels_view);
            press(find(labels, "林星辰"));
            // A star label opens the star screen with the whole StarBean. A resource label opens
            // the video detail screen by id.
            assertEquals(1, ((StarBean) started(StarInfoActivity.class).getSerializableExtra("key_star")).getId());
            press(find(labels, "星河远征"));
            assertEquals(1, started(YSDetailActivityN.class).getIntExtra("data_key_id", 0));

            press(find(root, "猫咪的日常"));
            assertEquals(6, ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());
            assertTrue(detail.isFinishing()); // related videos replace the screen instead of stacking
        } finally {
            // The label added at the start is the last element, so removing that element restores
            // the cat video's labels.
            catLabels.remove(catLabels.size() - 1);
        }
    }

    @Test
    public void theAllTagsPageListsTheHomeTagsAndOpensOne() {
        MainActivity main = toMain();
        clearStarted();
        View home = main.getWindow().getDecorView();
        assertTrue(waitLive(() -> find(home, "标签") != null));
        press(find(home, "标签")); // the home's second row of tags, below the fold
        SmallTagListActivity page = open(SmallTagListActivity.class);
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("全部标签", "高分", "排行", "追剧", "收藏")));
        // The entry that opens this page is not listed on it.
        assertFalse(shown.contains("标签")); // the all-tags entry itself is left out
        tapOnScreen(page.getWindow().getDecorView(), "排行");
        assertNotNull(started(ResourceListActivity.class));
    }

    @Test
    public void theFeaturedPagesMoreOpensTheSmallVideoScreen() {
        JsonObject subCategory = new JsonObject(); // a sub-category tag of 搞笑
        subCategory.addProperty("category_id", 41);
        subCategory.addProperty("id", 41);
        subCategory.addProperty("tag_name", "全部搞笑");
        subCategory.addProperty("nickname", "全部搞笑");
        subCategory.addProperty("title", "全部搞笑");
        subCategory.addProperty("show_tp", 6);
        BACKEND.data().getAsJsonArray("tags").add(subCategory);
        try {
            MainActivity main = toMain();
            View featured = page(smallVideoTab(main), "精选");
            // The featured list is awaited before pressing "more" so that the button belongs to a
            // loaded page.
            assertTrue(waitLive(() -> ((PlayerListView) featured.findViewById(R.id.small_type_list_view)).getData().size() > 0));
            clearStarted();
            press(featured.findViewById(R.id.small_video_more_button)); // its title row is hidden by the page itself
            SmallVideoActivity screen = open(SmallVideoActivity.class);
            View root = screen.getWindow().getDecorView();
            // The small-video screen shows the added sub-category tag together with videos of that
            // category.
            assertTrue(waitLive(() -> findOnScreen(root, "全部搞笑") != null && findOnScreen(root, "猫咪的日常") != null));
            assertNotNull(findOnScreen(root, "音乐"));
            // The guitar video is in another category, so it is absent.
            assertNull(findOnScreen(root, "街头吉他弹唱"));
        } finally {
            BACKEND.data().getAsJsonArray("tags").remove(subCategory);
        }
    }

    @Test
    public void theFeaturedPagesRankingTagOpensTheHighScoreListWithFollowButtons() {
        View featured = page(smallVideoTab(toMain()), "精选");
        assertTrue(waitLive(() -> find(featured, "榜单") != null)); // a ranking tag (show_tp 3) in the header
        clearStarted();
        press(find(featured, "榜单"));
        View root = open(HighScoreResourceActivity.class).getWindow().getDecorView();
        assertTrue(waitLive(() -> find(root, "收藏") != null));
        ImageView icon = rowWith(root, "收藏", R.id.small_followed_iv).findViewById(R.id.small_followed_iv);
        // getCreatedFromResId reports which resource the drawable was built from. The grey icon is
        // what marks the row as not followed.
        assertEquals(R.mipmap.icon_small_followed_grey, shadowOf(icon.getDrawable()).getCreatedFromResId()); // not followed
    }
}
