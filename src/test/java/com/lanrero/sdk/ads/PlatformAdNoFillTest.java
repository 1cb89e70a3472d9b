/*
 * Makes the splash slot platform-only, then creates four platform advert kinds for it and shows
 * each in a throwaway container. A recorder listener tags every callback with the advert's name.
 * The test waits for four events and compares them as a set, since the adverts answer in no fixed
 * order. Native and reward adverts must report error 5004 and feed and video adverts must close; a
 * show would break the set match.
 */
package com.lanrero.sdk.ads;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.PlatAdvertBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Slots filled by the ad platform, which has no ad to give (the GDT stand-in answers "no ad"):
 * each platform advert tells its host so through the host's listener (close or error), and the
 * host goes on. The splash case, through LaunchActivity, is in phone.LaunchSplashAdTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformAdNoFillTest {
    private LocalBackend backend;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Records the error code rather than the message, so the expectation depends only on the
     * number.
     */
    private Advert.AdListener recorder(String name) {
        return new Advert.AdListener() {
            public void onShow() {
                events.add(name + " show");
            }

            public void onClose() {
                events.add(name + " close");
            }

            public void onError(int code, String message) {
                events.add(name + " error " + code);
            }
        };
    }

    @Test
    public void platformAdsWithNoFillCloseOrFailSoTheirHostsGoOn() throws Exception {
        // platformOnly replaces slot 1's ad_list with a single plat_ads entry, so the fetched
        // splash slot carries a PlatAdvertBean instead of an own ad.
        AdSlots.platformOnly(AdSlots.slot(backend.server, 1));
        AdRepository.fetchSplashAds();
        AdSlotBean slot = AdCache.getSplashAd();
        PlatAdvertBean bean = slot.getAdBean();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // home and detail lists (createNativeAd), player list (createFeedAd), news list
        // (createVideoAd), player pause (createRewardAd)
        Advert banner = AdManager.getInstance().createNativeAd(activity, slot);
        Advert feed = AdManager.getInstance().createFeedAd(activity, slot);
        Advert video = AdManager.getInstance().createVideoAd(activity, slot);
        // createRewardAd takes the slot's id, app key and ad id as separate arguments, read from
        // the platform bean.
        Advert pause = AdManager.getInstance().createRewardAd(activity, bean.getId(), bean.getAdAppKey(), bean.getAdId());
        banner.setOnAdListener(recorder("banner"));
        feed.setOnAdListener(recorder("feed"));
        video.setOnAdListener(recorder("video"));
        pause.setOnAdListener(recorder("pause"));
        banner.show(new FrameLayout(activity));
        feed.show(new FrameLayout(activity));
        video.show(new FrameLayout(activity));
        pause.show(new FrameLayout(activity));
        // The await returns at four events; the set comparison then ignores their order but fails
        // on any other name, kind or code.
        await(() -> events.size() == 4);
        assertEquals(Set.of("banner error 5004", "feed close", "video close", "pause error 5004"), new HashSet<>(events));
    }
}
