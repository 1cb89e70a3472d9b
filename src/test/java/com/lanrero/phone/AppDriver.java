package com.lanrero.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Plays the user's and the system's part when the app is started from its launcher under Robolectric. */
public class AppDriver {

    /** The backend stand-in, started once per JVM before the app; api.host points the app at it. */
    public static final BackendServer BACKEND = startBackend();

    private static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("api.host", server.baseUrl());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting background work finish, until the condition holds (at most 15 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the app work for a while: background requests answer and their results reach the screen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The launcher's intent, on a host set up as a device is: with external storage. */
    public static Intent launcherIntent() {
        if (app().getExternalMediaDirs().length == 0) {
            ShadowEnvironment.addExternalDir("sdcard");
        }
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The next activity the app asked to start, once it asks (null if it does not within 15 s). */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Grants (or denies) what the activity asked for, as the system's permission screen would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (grant) {
                shadowOf(app()).grantPermissions(asked[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(0, asked, results);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first shown view whose text is the given one. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View root, String text) {
        return first(root, v -> true, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under root, in layout order, that matches; a view that cannot be entered is skipped with all it holds. */
    private static View first(View root, java.util.function.Predicate<View> enter, java.util.function.Predicate<View> match) {
        if (!enter.test(root)) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), enter, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the view showing the text up, the nearest view that holds a view with the id (a row and its button). */
    public static View rowWith(View root, String text, int id) {
        View row = find(root, text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The item of the list (a RecyclerView's child) that shows the text. */
    public static View listRow(View list, String text) {
        View row = find(list, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return; // hidden, or off the screen (a pager's other pages)
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps the item that shows the text on the screen (not on a pager's other pages): the nearest
     * view holding it that reacts to clicks, or the tab it names.
     */
    public static void tap(View root, String text) {
        View view = findOnScreen(root, text);
        while (view != null && !view.hasOnClickListeners() && !(view instanceof com.google.android.material.tabs.TabLayout.TabView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts(root));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view with the text that is on the screen, as texts() sees it; null if none. */
    public static View findOnScreen(View root, String text) {
        return first(root, v -> v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The root views of the windows on the screen (activities, dialogs, popups), the newest last. */
    public static List<View> windows() {
        return new java.util.ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen as the system brings it back after a rotation or the process's end: a new one from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restore(T activity) {
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        T back = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        return back;
    }

    /** The class (or, for an implicit intent, the action) of the activity the app asked for last; "" if none. */
    public static String lastStarted() {
        Intent last = shadowOf(app()).peekNextStartedActivity();
        return last == null ? "" : last.getComponent() != null ? last.getComponent().getClassName() : String.valueOf(last.getAction());
    }

    /** Waits (up to 15 s) until the app's last activity request is for the given class; its intent, or null. */
    public static Intent started(Class<?> type) {
        return waitFor(() -> type.getName().equals(lastStarted())) ? shadowOf(app()).getNextStartedActivity() : null;
    }

    /** The first shown TextView whose text contains the part, or null. */
    public static TextView findContaining(View root, String part) {
        return (TextView) first(root, v -> true, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part));
    }

    /** The root view of the newest showing dialog that shows the text, or null. */
    public static View dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && find(root, text) != null) {
                return root;
            }
        }
        return null;
    }

    /** The root view of the newest showing dialog of the given activity that shows the text, or null. */
    public static View dialogWith(Activity owner, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            android.content.Context context = dialogs.get(i).getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == owner && find(root, text) != null) {
                return root;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run on, so delayed work (countdowns, timers) comes due. */
    public static void elapse(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            settle(5);
        }
    }

    public static String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The backend stand-in's live config (config in the seed). */
    public static com.google.gson.JsonObject config() {
        return BACKEND.data().getAsJsonObject("config");
    }

    /**
     * A start after the first one: the launcher with privacy accepted and permissions granted, on to
     * the MainActivity that LaunchActivity asks for.
     */
    public static MainActivity toMain() {
        useBackend();
        boolean ads = config().get("ads_enabled").getAsBoolean();
        config().addProperty("ads_enabled", false); // no splash ad on the way
        Intent main;
        try {
            Activity launcher = start(LaunchActivity.class, launcherIntent());
            click(dialogWith("同意并使用"), "同意并使用");
            answerPermissions(launcher, true);
            main = started(MainActivity.class);
        } finally {
            config().addProperty("ads_enabled", ads);
        }
        if (main == null) {
            throw new AssertionError("LaunchActivity did not go on to MainActivity");
        }
        return start(MainActivity.class, main);
    }

    /** Logs in with the stand-in's SMS code through the app's LoginRequests; waits for the profile. */
    public static void login(String phone) {
        String code = config().get("sms_code").getAsString();
        boolean[] sent = new boolean[1];
        com.lanrero.phone.login.api.LoginRequests.sendSmsCode(phone, r -> sent[0] = r.isSuccess());
        waitFor(() -> sent[0]);
        com.lanrero.phone.login.api.LoginRequests.loginByPhoneCode(phone, code, null);
        if (!waitFor(() -> phone.equals(com.lanrero.sdk.login.LoginManager.getInstance().getUserInfo().getMobile()))) {
            throw new AssertionError("login of " + phone + " did not finish");
        }
    }

    /** The first view of the given type under root that is shown, or null. */
    public static <T extends View> T findShown(View root, Class<T> type) {
        return type.cast(first(root, v -> true, v -> type.isInstance(v) && v.isShown()));
    }

    /** Pulls the list down and lets go, as a finger does: the layout calls its refresh listener. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flings the list to its end: it scrolls, settles and comes to rest there (scroll listeners see it stop). */
    public static void scrollToEnd(androidx.recyclerview.widget.RecyclerView list) {
        list.scrollBy(1 << 20, 1 << 20); // along the axis the list scrolls
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(1, 1);
        list.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the page a pager of fragments shows (once the page has built it). */
    public static View currentPage(androidx.viewpager.widget.ViewPager pager) {
        waitFor(() -> pager.getAdapter() != null);
        androidx.viewpager.widget.PagerAdapter adapter = pager.getAdapter();
        androidx.fragment.app.Fragment page = adapter instanceof androidx.fragment.app.FragmentPagerAdapter
                ? ((androidx.fragment.app.FragmentPagerAdapter) adapter).getItem(pager.getCurrentItem())
                : ((androidx.fragment.app.FragmentStatePagerAdapter) adapter).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /** The home tab's page at the index (0 is 推荐), once it has shown its content. */
    public static View homePage(MainActivity main, int index) {
        androidx.viewpager.widget.ViewPager pager = main.findViewById(com.lanrero.sdk.R.id.ys_classify_pager);
        waitFor(() -> pager.getAdapter() != null); // the pages come with the category types
        pager.setCurrentItem(index, false);
        View page = currentPage(pager);
        waitFor(() -> page.findViewById(com.lanrero.sdk.R.id.ys_loading_layout).getVisibility() == View.GONE);
        return page;
    }

    /** The device's network: a ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE), or -1 for none. */
    public static void network(int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets the clock run on (elapse) and the screen be drawn, which moves scroll animations on: a
     * pager's animated page change finishes.
     */
    public static void passTime(View screen, long millis) {
        elapse(millis);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The live seed object with this id in one of the seed's lists (videos, categories, modules, stars...). */
    public static com.google.gson.JsonObject seedItem(String list, int id) {
        for (com.google.gson.JsonElement item : BACKEND.data().getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " item with id " + id);
    }

    /** Points the app at the backend stand-in again (a test before may have pointed it elsewhere). */
    public static void useBackend() {
        System.setProperty("api.host", BACKEND.baseUrl());
    }

    // ---- Additions for the search, small-video, user, upload, favourites and play-record jobs.

    /**
     * Taps what shows the text on the screen (not on a pager's other pages), once it shows: the
     * nearest view that takes clicks, the text itself or a row or bar around it.
     */
    public static void tapOnScreen(View root, String text) {
        View[] view = new View[1];
        if (!waitLive(() -> (view[0] = findOnScreen(root, text)) != null)) {
            throw new AssertionError("nothing on the screen shows \"" + text + "\" in " + texts(root));
        }
        press(view[0]);
    }

    /** Clicks the view, or its nearest ancestor that takes clicks (the row or bar it sits in). */
    public static void press(View view) {
        if (view == null) {
            throw new AssertionError("nothing to press");
        }
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like waitFor, but each round the simulated clock runs a frame (16 ms) and the windows are
     * drawn, so layout passes, scrolling, animations and delayed posts happen as on a device.
     */
    public static boolean waitLive(BooleanSupplier condition) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            for (View window : windows()) {
                if (window.isShown()) {
                    window.draw(canvas);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Drops the activity starts the app asked for so far. */
    public static void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Opens the screen the app asks for (see started), after writing its intent to a Parcel as
     * startActivity does on a device, so extras the system cannot carry fail here too.
     */
    public static <T extends Activity> T open(Class<T> type) {
        Intent next = started(type);
        if (next == null) {
            throw new AssertionError("the app did not ask for " + type.getSimpleName() + " but for " + lastStarted());
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            next.writeToParcel(parcel, 0);
        } finally {
            parcel.recycle();
        }
        return start(type, next);
    }

    /**
     * Leaves the screen with the back key; once it finishes, the system's part follows: it is
     * paused, stopped and destroyed (Robolectric does not end a finished activity by itself).
     */
    public static void leave(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.isFinishing() && !activity.isDestroyed()) {
            android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            system.callActivityOnPause(activity);
            system.callActivityOnStop(activity);
            system.callActivityOnDestroy(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
