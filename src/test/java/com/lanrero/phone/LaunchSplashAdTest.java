package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.ads.AdSlots;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * The splash slot in the start from the launcher (App, LaunchActivity): LaunchActivity fetches it,
 * shows the app's own ad or asks the ad platform, and then goes on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplashAdTest {
    private JsonObject splash;
    private JsonElement ownAds;

    private static BackendServer server;
    private static String previousHost;

    @BeforeClass
    public static void startBackend() {
        previousHost = System.getProperty("api.host");
        server = BackendServer.start(0);
        System.setProperty("api.host", server.baseUrl()); // before App starts
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        if (previousHost == null) {
            System.clearProperty("api.host");
        } else {
            System.setProperty("api.host", previousHost);
        }
    }

    @After
    public void restoreSlot() {
        if (ownAds != null) {
            splash.add("ad_list", ownAds);
        }
    }

    private LaunchActivity launch() {
        Intent intent = launcherIntent();
        System.setProperty("api.host", server.baseUrl()); // AppDriver, once loaded, may have set its own
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        click(latestDialog().getWindow().getDecorView(), "同意并使用");
        answerPermissions(launcher, true);
        return launcher;
    }

    /** Lets app time pass in 100 ms steps (background work runs meanwhile) until MainActivity is asked for. */
    private static Intent mainAfter(Runnable eachStep) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return next;
            }
            eachStep.run();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    @Test
    public void platformSplashWithNoAdGoesOnToMainAfterItsWait() throws Exception {
        splash = AdSlots.slot(server, 1);
        ownAds = splash.get("ad_list");
        AdSlots.platformOnly(splash);

        launch();
        long[] asked = {-1};
        Intent main = mainAfter(() -> {
            if (asked[0] < 0 && AdCache.getSplashAd() != null && AdCache.getSplashAd().getAdBean() != null) {
                asked[0] = SystemClock.uptimeMillis();
            }
        });
        assertNotNull("LaunchActivity went on to MainActivity", main);
        // it took the platform's path: no own ad in the slot, the platform's ids instead
        assertNull(AdCache.getSplashAd().getAdvertisingBean());
        assertEquals("pos_local", AdCache.getSplashAd().getAdBean().getAdId());
        // the launcher waits out its 2 s before going on
        assertTrue(SystemClock.uptimeMillis() - asked[0] >= 1500);
    }
}
