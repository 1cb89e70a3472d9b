/*
 * Tests search from the app's start in both modes. Full mode covers SearchActivityN with its hot
 * lists, hint word, history, keyword suggestions and mixed result blocks, plus the "more" pages
 * each block opens. Review mode covers YSSearchActivity, which keeps a separate history per search
 * type. searchFromHome taps the home's search entry and builds SearchActivityN from the intent
 * that tap started. search() types a keyword, waits for suggestions, submits and waits for an
 * expected text in the results. Tests that change BACKEND's shared data put it back in finally
 * blocks.
 */
package com.lanrero.sdk.search;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.community.CommunityH5Activity;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.db.ResourceDao;
import com.lanrero.sdk.searchnew.SearchActivityN;
import com.lanrero.sdk.searchnew.sub.SearchNewsActivity;
import com.lanrero.sdk.searchnew.sub.SearchResourceActivity;
import com.lanrero.sdk.searchnew.sub.SearchSmallVideoActivity;
import com.lanrero.sdk.upuser.UpUserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search from the app's start: full mode (SearchActivityN and its "more" pages) and review mode (YSSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void freshDevice() {
        ResourceDao.getInstance().clearSearchHistory(); // the app's database outlives a test in this JVM
    }

    private static SearchActivityN searchFromHome() {
        MainActivity main = toMain();
        tapOnScreen(main.getWindow().getDecorView(), "搜索");
        // the stand-in answers at once: the hot lists come before the screen has made its pages
        Intent asked = started(SearchActivityN.class);
        assertNotNull("the home asked for the search", asked);
        // The screen is only created here and shown after the hint arrives, because the hot data
        // comes back before the screen has set up its pages.
        ActivityController<SearchActivityN> screen = Robolectric.buildActivity(SearchActivityN.class, asked).create();
        SearchActivityN search = screen.get();
        EditText input = search.findViewById(R.id.search_input);
        assertTrue("hint word", waitLive(() -> "星河远征".equals(String.valueOf(input.getHint()))));
        // Start, resume and visible run only after the hint check, so the tests receive a screen
        // that is already attached and drawn.
        screen.start().resume().visible();
        return search;
    }

    /** Types the keyword, then presses the keyboard's search key; waits until the results show the text. */
    private static View search(SearchActivityN activity, String keyword, String expected) {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(keyword);
        View keys = activity.findViewById(R.id.search_key_list);
        // The key list shows only after the typed text has produced suggestions. Submitting
        // earlier could act on the screen before it has reacted to the text.
        assertTrue(waitLive(keys::isShown)); // the suggestions for what was typed
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = activity.findViewById(R.id.search_result_view);
        assertTrue("results for " + keyword, waitLive(() -> results.isShown() && find(results, expected) != null));
        return results;
    }

    private static List<String> history(View view) {
        List<String> list = new ArrayList<>(texts(view));
        // The history view also shows its expand and collapse toggle labels. Removing them leaves
        // only the entries in display order.
        list.removeAll(Arrays.asList("展开", "收起"));
        return list;
    }

    @Test
    public void fullSearchShowsHotListsAndHintAndKeepsHistoryNewestFirst() {
        SearchActivityN search = searchFromHome();
        View root = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_input);
        assertNotNull(findOnScreen(root, "大唐长歌"));
        tapOnScreen(root, "短视频");
        assertTrue(waitLive(() -> findOnScreen(root, "吉他") != null));

        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // empty input searches the hint word
        View results = search.findViewById(R.id.search_result_view);
        assertTrue(waitLive(() -> results.isShown() && find(results, "星河远征") != null));
        // Emptying the input switches the screen back from results to the hot-list and history
        // view.
        input.setText("");
        tapOnScreen(root, "剧集");
        tapOnScreen(root, "大唐长歌");
        assertTrue(waitLive(() -> results.isShown() && find(results, "大唐长歌") != null));

        input.setText("");
        View historyView = search.findViewById(R.id.search_history_view);
        // Two searches were made: the hint word first, then the tapped hot item. The later search
        // is listed first.
        assertTrue(waitLive(() -> history(historyView).equals(Arrays.asList("大唐长歌", "星河远征"))));
        // Pressing a history entry searches it again, which should move it to the front.
        press(find(historyView, "星河远征"));
        assertTrue(waitLive(() -> results.isShown() && find(results, "星河远征") != null)); // as for the searches above
        input.setText("");
        assertTrue(waitLive(() -> history(historyView).equals(Arrays.asList("星河远征", "大唐长歌")))); // moved to the front
        // The stored history has the same order as the view, so the reordering is persisted and
        // not just displayed.
        assertTrue(waitLive(() -> ResourceDao.getInstance().getSearchHistory().equals(Arrays.asList("星河远征", "大唐长歌"))));

        tapOnScreen(root, "清空");
        assertTrue(waitLive(() -> history(historyView).isEmpty()));
        assertTrue(waitLive(() -> ResourceDao.getInstance().getSearchHistory().isEmpty()));
    }

    @Test
    public void typingSuggestsNamesFromTheKeywordTableAndASuggestionSearches() {
        SearchActivityN search = searchFromHome();
        // the start loads the keyword files into the local table
        assertTrue(waitLive(() -> ResourceDao.getInstance().matchSearchKeys("dtcg", 0).length == 1));

        EditText input = search.findViewById(R.id.search_input);
        input.setText("dtcg");
        View keys = search.findViewById(R.id.search_key_list);
        assertTrue(waitLive(() -> keys.isShown() && find(keys, "大唐长歌") != null));

        press(find(keys, "大唐长歌"));
        View results = search.findViewById(R.id.search_result_view);
        assertTrue(waitLive(() -> results.isShown() && find(results, "大唐长歌") != null));
        // Pressing a suggestion puts its full name in the input and searches for it.
        assertEquals("大唐长歌", input.getText().toString());
        assertTrue(waitLive(() -> ResourceDao.getInstance().getSearchHistory().contains("大唐长歌")));
    }

    @Test
    public void unionResultsShowEveryKindAndEachOpensItsScreen() {
        SearchActivityN search = searchFromHome();
        View results = search(search, "林星辰", "为林星辰应援");
        // The star keyword yields exactly one star card in the star block.
        assertEquals(1, ((android.view.ViewGroup) results.findViewById(R.id.star_list_container)).getChildCount());
        assertNotNull(find(results.findViewById(R.id.resource_container), "星河远征"));
        assertNotNull(find(results, "8.6 全1")); // score 86 in tenths
        assertTrue(results.findViewById(R.id.resource_more_button).isShown()); // four videos, three shown
        // Clearing the record of started intents means each started(...) below sees only what the
        // following presses launched.
        clearStarted();
        press(((android.view.ViewGroup) results.findViewById(R.id.star_list_container)).getChildAt(0));
        // The star screen receives the whole StarBean as a serializable extra, not just an id.
        assertEquals("林星辰", ((StarBean) started(StarInfoActivity.class).getSerializableExtra("key_star")).getName());
        press(find(results, "星河远征"));
        assertEquals(1, started(YSDetailActivityN.class).getIntExtra("data_key_id", 0));
        press(find(results, "为林星辰应援"));
        // The activity's web page is opened with a URL whose query carries its type and id.
        assertTrue(started(CommunityH5Activity.class).getStringExtra("url").contains("type=2&id=1"));

        results = search(search, "星河", "星河远征幕后花絮");
        press(find(results, "星河远征幕后花絮"));
        assertEquals(8, ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());
        press(find(results, "《星河远征》幕后特辑发布"));
        assertEquals("《星河远征》幕后特辑发布", started(CommunityH5Activity.class).getStringExtra("title"));

        results = search(search, "阿猫", "阿猫日记");
        press(find(results, "阿猫日记"));
        assertEquals(201, started(UpUserInfoActivity.class).getIntExtra("key_user_id", 0));

        // The toast record is reset so the null check below sees only toasts raised by this
        // search.
        ShadowToast.reset();
        results = search(search, "热线", "北京热线：010-82951332");
        assertTrue(results.findViewById(R.id.zsgy_layout).isShown());
        assertNull(ShadowToast.getTextOfLatestToast()); // a hotline answer is not "nothing found"
        press(find(results, "北京热线：010-82951332"));
        // Pressing the hotline line starts a dial intent carrying the number as a tel: URI. The
        // call itself is not placed.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-82951332", dial.getDataString());
    }

    @Test
    public void morePagesListAllResultsOfTheirKind() {
        // This test changes the shared backend data by setting the fourth video's display_tp and
        // appending three activities. The finally block puts both back so that later tests see the
        // original data.
        JsonObject video4 = BACKEND.data().getAsJsonArray("videos").get(3).getAsJsonObject();
        List<JsonObject> extras = new ArrayList<>();
        for (String title : new String[]{"林星辰见面会", "林星辰生日会", "林星辰签售会"}) {
            JsonObject extra = new JsonObject();
            // extras.size() is 0, 1 and 2 on the three passes, so the added activities get ids 2,
            // 3 and 4.
            extra.addProperty("id", 2 + extras.size());
            extra.addProperty("title", title);
            BACKEND.data().getAsJsonArray("activities").add(extra);
            extras.add(extra);
        }
        video4.addProperty("display_tp", 4); // a fourth short video for the keyword
        try {
            SearchActivityN search = searchFromHome();
            View results = search(search, "林星辰", "为林星辰应援");
            clearStarted();
            press(results.findViewById(R.id.resource_more_button));
            SearchResourceActivity videos = open(SearchResourceActivity.class);
            assertTrue(texts(videos.getWindow().getDecorView()).containsAll(Arrays.asList("影视", "大唐长歌", "欢乐周末")));
            press(find(videos.getWindow().getDecorView(), "大唐长歌"));
            // The more page's entry opens the detail screen with its own resource id, 3 here.
            assertEquals(3, started(YSDetailActivityN.class).getIntExtra("data_key_id", 0));

            press(results.findViewById(R.id.news_activities_more_button));
            SearchNewsActivity news = open(SearchNewsActivity.class);
            // The news page lists the original activity together with the added ones that the
            // results block did not all show.
            assertTrue(texts(news.getWindow().getDecorView()).containsAll(Arrays.asList("资讯&活动", "为林星辰应援", "林星辰见面会", "林星辰签售会")));

            // A one-letter keyword matches several short videos, enough for the short-video block
            // to offer its more button.
            results = search(search, "i", "猫咪的日常");
            press(results.findViewById(R.id.small_video_more_button));
            SearchSmallVideoActivity shorts = open(SearchSmallVideoActivity.class);
            View list = shorts.getWindow().getDecorView();
            for (String name : new String[]{"猫咪的日常", "街头吉他弹唱", "星河远征幕后花絮", "城市之光"}) {
                assertNotNull(name, find(list, name));
            }
            press(find(list, "街头吉他弹唱"));
            assertEquals(7, ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());
        } finally {
            video4.addProperty("display_tp", 2);
            // remove(JsonElement) removes by equality, so each added object is taken out of the
            // activities array again.
            extras.forEach(BACKEND.data().getAsJsonArray("activities")::remove);
        }
    }

    private static View tab(MainActivity main, Class<?> type) {
        // findFirst().get() throws if the main screen holds no fragment of that type, which fails
        // the test.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void smallVideoAndCommunityTabsOpenTheFullSearch() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        tapOnScreen(root, "小视频");
        // The small-video tab's search bar opens the same full search screen as the home page.
        press(tab(main, com.lanrero.sdk.smallvideonew.SmallVideoFragment.class).findViewById(R.id.ys_search_bar));
        assertNotNull(started(SearchActivityN.class));
        tapOnScreen(root, "社区");
        press(tab(main, com.lanrero.sdk.community.CommunityHomeFragment.class).findViewById(R.id.search_bt));
        assertNotNull(started(SearchActivityN.class));
    }

    /** Types the keyword; once its suggestions have replaced the hot list, presses the search key. */
    private static void reviewSearch(YSSearchActivity activity, String keyword) {
        EditText input = activity.findViewById(R.id.ys_search_input);
        input.setText(keyword);
        View hot = activity.findViewById(R.id.ys_search_key_history_layout);
        // The hot-list layout hides once suggestions for the typed text replace it, and only then
        // is the search key pressed.
        assertTrue(waitLive(() -> !hot.isShown()));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void reviewModeSearchesShortVideosOrVideosWithHistoryPerType() {
        JsonObject config = BACKEND.data().getAsJsonObject("config");
        // Changing this config value puts the app into review mode, so the home's search opens
        // YSSearchActivity. The finally block sets it back to 1.
        config.addProperty("store_mode", 0);
        try {
            MainActivity main = toMain();
            // homePage is called first so the categories are loaded. With categories present, the
            // search entry opens the short-video search.
            homePage(main, 0); // the home's categories are in
            tapOnScreen(main.getWindow().getDecorView(), "搜索");
            YSSearchActivity shorts = open(YSSearchActivity.class);
            EditText input = shorts.findViewById(R.id.ys_search_input);
            assertTrue(waitLive(() -> "猫咪".equals(String.valueOf(input.getHint()))));
            reviewSearch(shorts, "星河");
            View list = shorts.findViewById(R.id.ys_search_result_list);
            assertTrue(waitLive(() -> list.isShown() && find(list, "星河远征幕后花絮") != null));
            // The short-video search returns only short videos, so the full-length title is
            // absent.
            assertNull(find(list, "星河远征"));

            YSSearchActivity.start(main); // the video search, which the home opens while it has no categories
            YSSearchActivity videos = open(YSSearchActivity.class);
            EditText videoInput = videos.findViewById(R.id.ys_search_input);
            View info = videos.findViewById(R.id.ys_search_info_view);
            assertTrue(waitLive(() -> "星河远征".equals(String.valueOf(videoInput.getHint())) && find(info, "大唐长歌") != null));
            // The video search's history does not include the keyword searched in the short-video
            // search.
            assertNull(find(info, "星河")); // the short-video search's history is not this one's
            reviewSearch(videos, "大唐");
            View videoList = videos.findViewById(R.id.ys_search_result_list);
            assertTrue(waitLive(() -> videoList.isShown() && find(videoList, "大唐长歌") != null));

            // The history type used for the video search is 0 and for the short-video search is 1.
            // Each type holds only the keyword searched in that screen.
            assertTrue(waitLive(() -> ResourceDao.getInstance().getSearchHistoryByType(0).equals(Arrays.asList("大唐"))));
            assertEquals(Arrays.asList("星河"), ResourceDao.getInstance().getSearchHistoryByType(1));
            videoInput.setText(""); // back to the hot list, now with this type's history
            assertTrue(waitLive(() -> info.isShown() && find(info, "大唐") != null));
        } finally {
            config.addProperty("store_mode", 1);
        }
    }
}
