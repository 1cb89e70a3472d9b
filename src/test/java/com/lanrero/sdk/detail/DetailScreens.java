package com.lanrero.sdk.detail;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.player.CTMediaPlayView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The way to the detail screens from the app's start, and the device's part while a video plays. */
public final class DetailScreens {

    private DetailScreens() {
    }

    /** The start on Wi-Fi (AppDriver.toMain), then MainActivity with its home loaded. */
    public static MainActivity main() {
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = toMain();
        settle(1500);
        return activity;
    }

    /** Taps the home banner of 星河远征 and opens the detail screen it asks for. */
    public static YSDetailActivityN fromHome(MainActivity main) {
        View item = find(main.getWindow().getDecorView(), "太空冒险巨制");
        while (item != null && !item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        assertNotNull("the home banner shows 星河远征", item);
        item.performClick();
        return opened(YSDetailActivityN.class);
    }

    /** The detail screen as the app opens it (YSDetailActivityN.startDetailById), from the given screen. */
    public static YSDetailActivityN detail(Activity from, long id, String episode, int type) {
        YSDetailActivityN.startDetailById(from, id, episode, type);
        return opened(YSDetailActivityN.class);
    }

    /** Starts the screen the app asked for last, and lets it load. */
    public static <T extends Activity> T opened(Class<T> type) {
        Intent next = started(type); // waits for it: the app may ask for it once an answer comes
        assertNotNull("the app did not ask for " + type.getSimpleName() + " but for " + lastStarted(), next);
        T activity = start(type, next);
        settle(1000);
        return activity;
    }

    public static CTMediaPlayView player(Activity detail) {
        ViewGroup container = detail.findViewById(R.id.player_container_p);
        if (container.getVisibility() != View.VISIBLE) {
            container = detail.findViewById(R.id.player_container_l);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CTMediaPlayView) {
                return (CTMediaPlayView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no player on " + detail);
    }

    /** Lets the device's clock run until the player plays a video of its own (a pre-roll ad may come first). */
    public static void untilPlaying(CTMediaPlayView player) {
        assertTrue("the player plays", playUntil(() -> player.getCtMediaConverter().getVideoName() != null
                && player.isPlaying() && player.getTotalTime() > 0, 10000));
    }

    /** A tap in the middle of the video, as a finger shows the player's controls with it. */
    public static void tapVideo(CTMediaPlayView player) {
        View box = player.findViewById(R.id.app_video_box);
        long t = SystemClock.uptimeMillis();
        float x = box.getWidth() / 2f, y = box.getHeight() / 2f;
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        play(400);
    }

    /** Shows the player's controls with taps on the video, as a finger does until they are up. */
    public static void showControls(CTMediaPlayView player) {
        for (int i = 0; i < 3 && player.findViewById(R.id.app_video_bottom_box).getVisibility() != View.VISIBLE; i++) {
            tapVideo(player);
        }
    }

    /** Lets the given time of the device's clock pass, in 100 ms steps, while the player's thread and requests work. */
    public static void play(long millis) {
        playUntil(() -> false, millis);
    }

    /** Lets the device's clock run (at most the given time) until the condition holds. */
    public static boolean playUntil(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View window : windows()) {
                frame(window);
            }
        }
        return condition.getAsBoolean();
    }

    /** The scrolling part of a frame the display would draw: pagers and lists move on to where their scroll has got to. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A rule: during each test the stand-in serves these videos' episodes as the 6 s file (longMedia). */
    public static TestRule longEpisodes(int... videoIds) {
        return new ExternalResource() {
            @Override
            protected void before() {
                for (int id : videoIds) {
                    longMedia(id, true);
                }
            }

            @Override
            protected void after() {
                for (int id : videoIds) {
                    longMedia(id, false);
                }
            }
        };
    }

    /** The stand-in serves this video's episodes as a 6 s file (the default one lasts 0.5 s). */
    public static void longMedia(int videoId, boolean on) {
        for (com.google.gson.JsonElement v : BACKEND.data().getAsJsonArray("videos")) {
            JsonObject video = v.getAsJsonObject();
            if (video.get("id").getAsInt() == videoId) {
                if (on) {
                    video.addProperty("media", BACKEND.baseUrl() + "/media/long.wav");
                } else {
                    video.remove("media");
                }
            }
        }
    }
}
