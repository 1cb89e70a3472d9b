/*
 * Drives the app's own ads through AdManager.createBannerAd and records each listener callback as
 * a string in events. Time is advanced through the main looper in half-second steps of app time.
 * show() builds a fresh activity and container on every call and waits for the first callback, so
 * a test may call it several times, clearing events in between. The listener calls load() on
 * close, as the real callers do. The tests then check that close comes once even while time keeps
 * running. Cases cover a picture countdown, a video countdown driven by the clip's length, rolling
 * text, close buttons and error reports.
 */
package com.lanrero.sdk.ads;

import static com.lanrero.sdk.LocalBackend.await;
import static com.lanrero.sdk.ads.AdSlots.ownAd;
import static com.lanrero.sdk.ads.AdSlots.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own ads through AdManager.createBannerAd (CustomAdViewController), as LaunchActivity and
 * CTMediaPlayView show them: picture, video and rolling text, the countdown, and closing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomAdViewControllerTest {
    private LocalBackend backend;
    private FrameLayout container;
    private DataAdvert ad;
    /**
     * A copy-on-write list lets callbacks add entries while the test thread reads it, as await
     * does.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Shows the slot the way the callers do; like them, the listener ends the ad (load) on close. */
    private void show(AdSlotBean slot) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        ad = AdManager.getInstance().createBannerAd(activity, slot);
        ad.setOnAdListener(new Advert.AdListener() {
            public void onShow() {
                events.add("show");
            }

            public void onClose() {
                events.add("close");
                ad.load();
            }

            public void onError(int code, String message) {
                events.add("error " + message);
            }
        });
        ad.show(container);
        // Returns once any callback has arrived, so an ad that fails yields its error event here
        // instead of a wait for onShow.
        await(() -> !events.isEmpty());
    }

    private TextView countDown() {
        return container.findViewById(R.id.tv_count_down);
    }

    /** Runs the main looper for half a second of app time. */
    private static void halfSecond() {
        // idleFor moves Robolectric's looper clock forward 500 ms and runs the tasks due in that
        // time; no wall-clock time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pictureAdCountsDownItsTimeThenCloses() throws Exception {
        AdRepository.fetchSplashAds();
        show(AdCache.getSplashAd());
        assertEquals(List.of("show"), events);
        assertEquals(View.VISIBLE, container.findViewById(R.id.view_ad_image).getVisibility());
        assertEquals("开屏推广", ((TextView) container.findViewById(R.id.tv_ad_text)).getText().toString());
        List<String> shown = new ArrayList<>();
        // Samples up to 12 half-seconds (6 s of app time) and records each new visible countdown
        // label once. For the 3 s splash ad this yields 3s, 2s and 1s before close.
        for (int i = 0; i < 12 && !events.contains("close"); i++) {
            if (countDown().getVisibility() == View.VISIBLE && !shown.contains(countDown().getText().toString())) {
                shown.add(countDown().getText().toString());
            }
            halfSecond();
        }
        assertEquals(List.of("3s", "2s", "1s"), shown);
        assertEquals(List.of("show", "close"), events);
        // Three more seconds of app time after closing must add no event.
        for (int i = 0; i < 6; i++) {
            halfSecond();
        }
        assertEquals(List.of("show", "close"), events);
    }

    @Test
    public void videoAdCountsDownTheVideosRemainingTimeAndClosesWhenItEnds() throws Exception {
        // an 8 s clip, uploaded to the stand-in, as the preroll's video (the player starts 1 s in)
        int n = 8 * 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        // Uploads the clip by HTTP PUT. Slot 8's own ad is then pointed at its /files/ URL before
        // the episode ads are fetched, so the preroll carries it.
        HttpURLConnection put = (HttpURLConnection) new URL(backend.server.baseUrl() + "/ad_clip.wav").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(wav.array());
        }
        assertEquals(200, put.getResponseCode());
        ownAd(slot(backend.server, 8)).addProperty("video_url", backend.server.baseUrl() + "/files/ad_clip.wav");

        AdSlotBean preroll = AdRepository.fetchEpisodeAds(3, 1).get(0);
        assertEquals(3, preroll.getAdvertisingBean().getTime());
        // Holding the clip keeps the player from knowing its length, so the label right after show
        // is the slot's time, 3.
        backend.server.hold("/files/ad_clip.wav"); // the cover shows the ad and starts the countdown before the clip comes
        show(preroll);
        assertEquals(View.VISIBLE, container.findViewById(R.id.view_ad_video).getVisibility());
        assertEquals("3s", countDown().getText().toString()); // the timer's own seconds until the clip's length is known
        backend.server.release();
        // The clip download and player setup run on other threads, and idleFor moves only the
        // looper clock, so real time is given first.
        Thread.sleep(1000);
        halfSecond();
        // Once the clip's length is known, the countdown shows the video's remaining time instead
        // of the slot's 3 s.
        assertEquals("7s", countDown().getText().toString());
        // Robolectric's audio output takes the whole clip at once: it ends long before the 3 s the
        // countdown alone would take
        for (int i = 0; i < 4 && !events.contains("close"); i++) {
            Thread.sleep(200);
            halfSecond();
        }
        assertTrue(events.toString(), events.contains("show"));
        // Only show being present and close coming last are fixed; the whole list is printed if
        // the check fails.
        assertEquals("close", events.get(events.size() - 1));
        for (int i = 0; i < 10; i++) {
            halfSecond();
        }
        // Five more seconds of app time must not produce a second close.
        assertEquals(1, events.stream().filter("close"::equals).count());
    }

    /** Records where a view draws its text. */
    private static class TextPosition extends Canvas {
        /**
         * Keeps only the last drawText call, so drawing a view into it reveals the text and its x
         * without rendering anything.
         */
        String text;
        /**
         * NaN until drawText runs, so a view that draws no text fails every x comparison.
         */
        float x = Float.NaN;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
            this.x = x;
        }
    }

    private static TextPosition drawn(View view) {
        TextPosition canvas = new TextPosition();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void textOfAnAdWithASpeedRollsAcrossIt() throws Exception {
        slot(backend.server, 1).addProperty("speed", 3);
        AdRepository.fetchSplashAds();
        show(AdCache.getSplashAd());
        ViewGroup text = container.findViewById(R.id.view_ad_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        View marquee = text.getChildAt(0);
        TextPosition first = drawn(marquee);
        assertEquals("开屏推广", first.text);
        halfSecond();
        float later = drawn(marquee).x;
        // Within half a second the text must move more than 20 pixels to the left, then keep
        // moving left; the message carries both x values.
        assertTrue(first.x + " -> " + later, later < first.x - 20);
        halfSecond();
        assertTrue(drawn(marquee).x < later);
    }

    @Test
    public void closeButtonsEndTheAdWhereTheSlotAllowsIt() throws Exception {
        // pause ad (type 7): no countdown, a close button instead
        List<AdSlotBean> episodeAds = AdRepository.fetchEpisodeAds(3, 1);
        show(episodeAds.get(3));
        // The pause ad shows no countdown; its ad_close button alone ends it.
        assertEquals(View.GONE, container.findViewById(R.id.view_count_down).getVisibility());
        container.findViewById(R.id.ad_close).performClick();
        assertEquals(List.of("show", "close"), events);

        // the logo ad (type 5) of a slot that may not be closed has no close button
        slot(backend.server, 9).addProperty("is_close", 0);
        events.clear();
        show(AdRepository.fetchEpisodeAds(3, 1).get(1));
        assertEquals(View.GONE, container.findViewById(R.id.ad_close).getVisibility());

        // splash: the countdown's close ends it before its time
        AdRepository.fetchSplashAds();
        events.clear();
        show(AdCache.getSplashAd());
        // view_close belongs to the countdown; clicking it closes the splash at once, before its 3
        // s run out.
        container.findViewById(R.id.view_close).performClick();
        assertEquals(List.of("show", "close"), events);
    }

    @Test
    public void anAdThatCannotShowReportsAnErrorSoTheCallerGoesOn() throws Exception {
        // A cover at a path the backend does not serve makes the picture load fail. It is reported
        // as onError with 加载失败 and no onShow.
        ownAd(slot(backend.server, 1)).addProperty("cover", backend.server.baseUrl() + "/missing/ad.png");
        AdRepository.fetchSplashAds();
        show(AdCache.getSplashAd());
        assertEquals(List.of("error 加载失败"), events);

        // a slot without an own ad
        slot(backend.server, 1).add("ad_list", new com.google.gson.JsonArray());
        AdRepository.fetchSplashAds();
        events.clear();
        show(AdCache.getSplashAd());
        assertEquals(List.of("error no advert"), events);
    }
}
