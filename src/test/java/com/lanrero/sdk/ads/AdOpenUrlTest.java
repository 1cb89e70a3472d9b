/*
 * Shows an own ad through AdManager.createBannerAd in a bare activity, clicks its view and returns
 * the Intent the click started, as Robolectric records it. The splash ad may jump, so it must
 * start AdOpenUrl. That page must resolve against the manifest, be titled with the ad's text and
 * load the landing page in its WebView. The pause episode ad has no landing page, so clicking it
 * starts nothing.
 */
package com.lanrero.sdk.ads;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.advert.AdSlotBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** A tap on an own ad that may jump opens its landing page in AdOpenUrl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdOpenUrlTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Shows the slot's own ad as LaunchActivity does, taps it and returns what the tap started. */
    private static Intent tap(AdSlotBean slot) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        DataAdvert ad = AdManager.getInstance().createBannerAd(activity, slot);
        AtomicBoolean shown = new AtomicBoolean();
        ad.setOnAdListener(new Advert.AdListener() {
            public void onShow() {
                shown.set(true);
            }
        });
        ad.show(container);
        // Showing is asynchronous, so the click waits until onShow has fired and the ad's view is
        // in the container.
        await(shown::get);
        container.findViewById(R.id.view_ad).performClick();
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // gives null when the click started nothing, which the second test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingAnAdOpensItsLandingPage() throws Exception {
        AdRepository.fetchSplashAds();
        Intent intent = tap(AdCache.getSplashAd());
        // resolveActivity returns null unless some activity declared in the manifest matches the
        // Intent.
        assertNotNull("AdOpenUrl is declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        AdOpenUrl page = Robolectric.buildActivity(AdOpenUrl.class, intent).setup().get();
        assertEquals("开屏推广", ((TextView) page.findViewById(R.id.top_bar_title_view)).getText().toString());
        // The WebView has no id of its own; it is reached as the first child of
        // ll_wx_share_parent.
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.ll_wx_share_parent)).getChildAt(0);
        assertEquals(backend.server.baseUrl() + "/h5/service", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anAdThatMayNotJumpOpensNothing() throws Exception {
        // the player's pause ad has no landing page
        assertNull(tap(AdRepository.fetchEpisodeAds(3, 1).get(3)));
    }
}
