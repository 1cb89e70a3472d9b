/*
 * Checks that AdRepository fetches each ad slot from a LocalBackend and that AdCache then answers
 * per slot. This covers splash, banner, interstitial, category, patch and pause slots, plus the
 * detail feed and episode ads that arrive with a video's info. Each test starts a fresh
 * LocalBackend in setUp and stops it in tearDown. AdCache keeps a category for the life of the
 * process, so each test asks for category ids no other test uses. The second test stops the
 * backend partway to see what a failed fetch leaves in the cache.
 */
package com.lanrero.sdk.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.ads.AdSlots;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;
import com.lanrero.sdk.resource.api.ResourceManager;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Ad slots fetched per slot from the backend (GetAdNew tp 1..6) and kept per slot by AdCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRepositoryTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Maps slots to their ad types in list order, so one assertion can compare the whole sequence
     * of episode ad kinds.
     */
    private static List<Integer> types(List<AdSlotBean> slots) {
        List<Integer> types = new ArrayList<>();
        for (AdSlotBean slot : slots) {
            types.add(slot.getAdType());
        }
        return types;
    }

    @Test
    public void eachSlotIsFetchedFromTheBackendAndCached() {
        // Image, landing-page and video URLs come back prefixed with the backend's base URL, so
        // the expectations are built from it.
        String base = backend.server.baseUrl();
        // splash (LaunchActivity): the own ad with its time, picture, text and landing page
        AdRepository.fetchSplashAds();
        AdvertisingBean splash = AdCache.getSplashAd().getAdvertisingBean();
        assertEquals(3, splash.getTime());
        assertEquals(base + "/img/ad_splash.png", splash.getImageUrl());
        assertEquals("开屏推广", splash.getShowText());
        assertTrue(splash.isJump() && splash.isClose());
        assertEquals(base + "/h5/service", splash.getJumpUrl());
        assertEquals("首页推广", AdCache.getBannerAds().get(0).getAdvertisingBean().getShowText());
        assertEquals("插屏推广", AdCache.getInterstitialAds().get(0).getAdvertisingBean().getShowText());

        // category slots (home lists, small-video tab): interstitial, feed at its position, patch
        // (ids no other test fetches: AdCache keeps a category for the life of the process)
        AdRepository.fetchCategoryAds(9011);
        assertEquals("分类插屏", AdCache.getCategoryInterstitialAds(9011).get(0).getAdvertisingBean().getShowText());
        assertEquals(2, AdCache.getCategoryFeedAds(9011).get(0).getPosition());
        assertEquals(base + "/img/ad_patch.png", AdCache.getCategoryAd(9011).getAdvertisingBean().getImageUrl());

        // home patch (tp 6) and news pause (tp 5)
        AdRepository.fetchBannerAds();
        assertEquals("贴片推广", AdCache.getFirstPatchAd().getAdvertisingBean().getShowText());
        AdRepository.fetchInterstitialAds();
        assertEquals(base + "/img/ad_pause.png", AdCache.getPauseAd().getAdvertisingBean().getImageUrl());

        // detail feed (tp 3) and episode ads (tp 4), fetched with the video's info
        ResourceBean video = ResourceManager.getInstance().getVideoInfo(3, null);
        assertEquals("详情推广", video.getResourceAds().get(0).getAdvertisingBean().getShowText());
        // Episode ads come back as types 4 to 8 in this order. The later checks pick slots by
        // position: index 0 is the preroll, index 1 the logo ad and index 4 the one with a speed.
        assertEquals(List.of(4, 5, 6, 7, 8), types(video.getVideoAds()));
        AdSlotBean preroll = video.getVideoAds().get(0);
        assertEquals(base + "/media/sample.wav", preroll.getAdvertisingBean().getVideoUrl());
        AdSlotBean logo = video.getVideoAds().get(1);
        assertEquals(5, logo.getStartTime());
        assertEquals(5, logo.getEndTime());
        assertEquals(3, video.getVideoAds().get(4).getSpeed());
    }

    @Test
    public void aCategoryIsFetchedOnceAndAFailedFetchKeepsWhatWasCached() {
        AdRepository.fetchSplashAds();
        AdRepository.fetchCategoryAds(9021);
        // Changes the seeded feed slot's position from 2 to 4 live on the server, so any later
        // request for a category sees 4.
        AdSlots.slot(backend.server, 5).addProperty("position", 4);
        AdRepository.fetchCategoryAds(9021);
        // Still 2: category 9021 was already cached, so the repeat fetch did not replace it with
        // the server's new position.
        assertEquals(2, AdCache.getCategoryFeedAds(9021).get(0).getPosition());
        // another category is asked for anew
        AdRepository.fetchCategoryAds(9041);
        // A category not cached yet is fetched anew and picks up the changed position, 4.
        assertEquals(4, AdCache.getCategoryFeedAds(9041).get(0).getPosition());

        // With the backend stopped every request fails. The splash fetch must keep the cached
        // splash ad, an episode fetch gives an empty list, and an uncached category gives an empty
        // feed list and a null patch ad.
        backend.stop();
        AdRepository.fetchSplashAds();
        assertEquals("开屏推广", AdCache.getSplashAd().getAdvertisingBean().getShowText());
        assertTrue(AdRepository.fetchEpisodeAds(3, 1).isEmpty());
        AdRepository.fetchCategoryAds(9042);
        assertTrue(AdCache.getCategoryFeedAds(9042).isEmpty());
        assertNull(AdCache.getCategoryAd(9042));
    }
}
