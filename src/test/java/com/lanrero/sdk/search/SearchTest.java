package com.lanrero.sdk.search;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.resource.api.PinyinLoader;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.db.ResourceDao;
import com.lanrero.sdk.search.presenter.SearchPresenter;
import com.lanrero.sdk.searchnew.model.SearchHotData;
import com.lanrero.sdk.searchnew.model.SearchResultBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Both search screens' presenters (review mode: search.*, full mode: searchnew.*) over the local DB and the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {
    private LocalBackend backend;
    private final Screen screen = new Screen();
    private final NewScreen newScreen = new NewScreen();

    /** The review-mode search screen as its presenter sees it. */
    static class Screen implements SearchPresenter.SearchResultView2 {
        List<String> suggestions, histories;
        List<HotSearchBean> hot;
        List<ResourceBean> results;
        boolean hotShown;

        public void showHistory(List<String> names) {
            suggestions = names;
        }

        public void showHotSearch(List<String> histories, List<HotSearchBean> hotSearches) {
            this.histories = histories;
            hot = hotSearches;
            hotShown = true;
        }

        public void showResults(List<ResourceBean> list) {
            results = list;
        }

        public void clearHotSearch() {
        }
    }

    /** The full-mode search screen. */
    static class NewScreen implements com.lanrero.sdk.searchnew.presenter.SearchPresenter.SearchCallback {
        SearchHotData hotData;
        SearchResultBundle bundle;
        List<String> suggestions;

        public void onSearchData(SearchHotData hotData) {
            this.hotData = hotData;
        }

        public void onResourceData(SearchResultBundle bundle) {
            this.bundle = bundle;
        }

        public void onSuggestions(List<String> sugList) {
            suggestions = sugList;
        }
    }

    @Before
    public void setUp() {
        backend = new LocalBackend();
        ResourceDao.getInstance().clearSearchHistory();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static List<String> names(List<ResourceBean> list) {
        List<String> names = new ArrayList<>();
        for (ResourceBean r : list) names.add(r.getName());
        return names;
    }

    static List<String> titles(List<HotSearchBean> list) {
        List<String> titles = new ArrayList<>();
        for (HotSearchBean b : list) titles.add(b.getTitle());
        return titles;
    }

    private List<String> loadHot(SearchPresenter presenter) throws InterruptedException {
        screen.hotShown = false;
        presenter.loadHotSearch();
        await(() -> screen.hotShown);
        return screen.histories;
    }

    @Test
    public void searchFindsVideosByNameOrPinyinAndSmallVideosOnTheShortVideoScreen() throws Exception {
        new SearchPresenter(screen, 0).submitSearch("xhyz");
        await(() -> screen.results != null);
        assertEquals(Arrays.asList("星河远征"), names(screen.results));

        screen.results = null;
        new SearchPresenter(screen, 1).submitSearch("星河");
        await(() -> screen.results != null);
        assertEquals(Arrays.asList("星河远征幕后花絮"), names(screen.results));
    }

    @Test
    public void historyIsSavedNewestFirstPerScreenAndCleared() throws Exception {
        SearchPresenter videos = new SearchPresenter(screen, 0);
        SearchPresenter shorts = new SearchPresenter(screen, 1);
        for (String key : new String[]{"大唐", "星河", "大唐"}) {
            Thread.sleep(5); // a later save gets a later time
            videos.saveHistory(key);
            await(() -> key.equals(first(ResourceDao.getInstance().getSearchHistoryByType(0))));
        }
        shorts.saveHistory("猫咪");
        await(() -> !ResourceDao.getInstance().getSearchHistoryByType(1).isEmpty());

        assertEquals(Arrays.asList("大唐", "星河"), loadHot(videos));
        assertEquals(Arrays.asList("星河远征", "大唐长歌", "欢乐周末"), titles(screen.hot));

        screen.hotShown = false;
        videos.clearHistory();
        await(() -> screen.hotShown);
        assertNull(screen.histories);
        assertEquals(Collections.emptyList(), loadHot(videos));
        assertEquals(Arrays.asList("猫咪"), loadHot(shorts));
    }

    private static String first(List<String> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void newSearchScreenSplitsDefaultKeywordFromHotItemsAndSearchesEverything() throws Exception {
        com.lanrero.sdk.searchnew.presenter.SearchPresenter presenter = new com.lanrero.sdk.searchnew.presenter.SearchPresenter(newScreen);
        presenter.addHistory("林星辰");
        presenter.loadHotSearch();
        await(() -> newScreen.hotData != null);
        assertEquals("星河远征", newScreen.hotData.getKeyword());
        assertEquals(Arrays.asList("大唐长歌", "欢乐周末"), titles(newScreen.hotData.getHotList()));
        assertEquals(Arrays.asList("吉他"), titles(newScreen.hotData.getShortVideoHotList()));
        assertEquals(Arrays.asList("林星辰"), newScreen.hotData.getHistory());

        presenter.loadResources("林星辰");
        await(() -> newScreen.bundle != null);
        assertEquals("林星辰", newScreen.bundle.getStars().get(0).getName());
        assertEquals(Arrays.asList("星河远征", "大唐长歌", "欢乐周末", "未来之城"), names(newScreen.bundle.getVideos()));
    }

    @Test
    public void pinyinFilesLoadIntoTheLocalDbAndSuggestionsMatchPerScreen() throws Exception {
        PinyinLoader.loadPinyinFiles();
        // the last row of each file
        await(() -> ResourceDao.getInstance().matchSearchKeys("wlzc", 0).length == 1
                && ResourceDao.getInstance().matchSearchKeys("xhyzmhhx", 1).length == 1);

        new SearchPresenter(screen, 0).onQueryChanged("xhyz");
        await(() -> screen.suggestions != null);
        assertEquals(Arrays.asList("星河远征"), screen.suggestions);

        screen.suggestions = null;
        new SearchPresenter(screen, 1).onQueryChanged("xingheyuan");
        await(() -> screen.suggestions != null);
        assertEquals(Arrays.asList("星河远征幕后花絮"), screen.suggestions);

        new com.lanrero.sdk.searchnew.presenter.SearchPresenter(newScreen).searchKeyword("大唐");
        await(() -> newScreen.suggestions != null);
        assertEquals(Arrays.asList("大唐长歌"), newScreen.suggestions);
    }

    @Test
    public void filterSearchNarrowsByConditionAndReturnsTheConditionRows() {
        ResourcePageBean page = ResourceApi.searchVideos(Collections.singletonMap("displayTp", "2"), "");
        assertEquals(Arrays.asList("大唐长歌", "城市之光"), names(page.getResourceList()));
        assertEquals("2", page.getDisplayTp());
        assertEquals(3, page.getCondition().getMapList().size());
        assertTrue(page.getCondition().getMapList().get(1).containsKey("district"));
    }
}
