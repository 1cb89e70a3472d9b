/*
 * Drives the full-mode SearchPresenter directly, without a screen. NewScreen is its callback and
 * keeps only the latest hot data and result bundle, which await polls for. Each test gets a fresh
 * LocalBackend and empty search history, so the history check sees only the entry the test itself
 * adds. The test checks that the presenter keeps the default keyword apart from the two hot lists,
 * returns stored history with the hot data, and gathers stars and videos in a single union search.
 */
package com.lanrero.sdk.search;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.db.ResourceDao;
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
import java.util.List;

/** The full-mode search screen's presenter (searchnew.*): the default keyword apart from the hot lists, and the union search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {
    private LocalBackend backend;
    private final NewScreen newScreen = new NewScreen();

    /** The full-mode search screen. */
    static class NewScreen implements com.lanrero.sdk.searchnew.presenter.SearchPresenter.SearchCallback {
        /**
         * Stays null until the presenter delivers hot data, so a non-null value is what the test
         * waits for.
         */
        SearchHotData hotData;
        SearchResultBundle bundle;

        public void onSearchData(SearchHotData hotData) {
            this.hotData = hotData;
        }

        public void onResourceData(SearchResultBundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Suggestions are not checked in this test, so they are dropped.
         */
        public void onSuggestions(List<String> sugList) {
        }
    }

    @Before
    public void setUp() {
        backend = new LocalBackend();
        // Search history lives in the app database, which outlives each test in this JVM, so it is
        // emptied before each test.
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

    @Test
    public void newSearchScreenSplitsDefaultKeywordFromHotItemsAndSearchesEverything() throws Exception {
        com.lanrero.sdk.searchnew.presenter.SearchPresenter presenter = new com.lanrero.sdk.searchnew.presenter.SearchPresenter(newScreen);
        // History is added before the hot search so that it comes back inside the hot data.
        presenter.addHistory("林星辰");
        presenter.loadHotSearch();
        await(() -> newScreen.hotData != null);
        // The default keyword is returned on its own and does not appear in either hot list below.
        assertEquals("星河远征", newScreen.hotData.getKeyword());
        assertEquals(Arrays.asList("大唐长歌", "欢乐周末"), titles(newScreen.hotData.getHotList()));
        assertEquals(Arrays.asList("吉他"), titles(newScreen.hotData.getShortVideoHotList()));
        assertEquals(Arrays.asList("林星辰"), newScreen.hotData.getHistory());

        presenter.loadResources("林星辰");
        await(() -> newScreen.bundle != null);
        assertEquals("林星辰", newScreen.bundle.getStars().get(0).getName());
        // The union search returns the star and the related videos in one bundle. This list gives
        // the order in which the videos arrive.
        assertEquals(Arrays.asList("星河远征", "大唐长歌", "欢乐周末", "未来之城"), names(newScreen.bundle.getVideos()));
    }
}
