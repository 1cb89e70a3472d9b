/*
 * Exercises the settings screen and the share sheet against the local backend. setUp clears the
 * user and registers a WeChat package with the signature the SDK checks, so that share requests
 * reach WeChatApp. The version tests edit the backend's version entry in place, and restore puts
 * ver 2 and required 0 back after each test. Settings is reached through SettingActivity.start
 * from the main screen, and the version screen through its row and check button. waitFor and
 * elapse are used where a result only follows a backend answer or a delay.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrero.phone.mine.settings.SettingActivity;
import com.lanrero.phone.mine.settings.SettingUpdateActivity;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.login.LoginManager;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Settings (H5 pages, cache, error log, logout, version check and update) and the share sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInetAddresses.class) // the OSS SDK tells host names from IPs as on a device
public class SettingsShareTest {

    @Before
    public void setUp() {
        useBackend();
        LoginManager.getInstance().setUserInfo(null);
        // With the package installed, the WeChat SDK treats WeChat as present, so the share test's
        // request reaches WeChatApp.
        WeChatApp.install();
    }

    @After
    public void restore() {
        // ver 2 and required 0 are the values the optional-update test expects, and the other
        // version tests overwrite them.
        version().addProperty("ver", 2);
        version().addProperty("required", 0);
    }

    private static JsonObject version() {
        // Edits to this object are what later version checks see, as the version tests rely on.
        return BACKEND.data().getAsJsonObject("version");
    }

    /**
     * The view is cast, so only views that are TextViews work here.
     */
    private static String text(View root) {
        return ((TextView) root).getText().toString();
    }

    /** The settings screen as the mine tab opens it, after a start (logged in when a phone is given). */
    private static SettingActivity settings(String phone) {
        // With null the screen opens logged out. Login has to come before toMain so that the main
        // screen starts with the session.
        if (phone != null) {
            login(phone);
        }
        // SettingActivity.start only fires the intent. started picks it up and start creates the
        // activity, because Robolectric does not launch it on its own.
        SettingActivity.start(toMain());
        return start(SettingActivity.class, started(SettingActivity.class));
    }

    /** A share target: the item around its label takes the click. */
    private static void tapItem(View sheet, String label) {
        ((View) find(sheet, label).getParent()).performClick();
        // settle(10) lets the click's posted work run before the caller checks its effect.
        settle(10);
    }

    private static SettingUpdateActivity versionScreen() {
        // The version screen is always opened logged out.
        settings(null).findViewById(R.id.view_setting_version).performClick();
        SettingUpdateActivity screen = start(SettingUpdateActivity.class, started(SettingUpdateActivity.class));
        // The check's answer arrives later, so callers wait for its toast or dialog.
        screen.findViewById(R.id.tv_check_update).performClick();
        return screen;
    }

    @Test
    public void h5PagesOpenTheStandInsPages() throws Exception {
        SettingActivity settings = settings(null);
        // Rows and paths are matched by index: complaint, statement, privacy.
        int[] rows = {R.id.view_setting_complaint, R.id.view_setting_statement, R.id.view_setting_privacy};
        String[] paths = {"/h5/complaint", "/h5/declare", "/privacy.html"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            URL url = new URL(started(CommonH5Activity.class).getStringExtra("url"));
            assertEquals(paths[i], url.getPath()); // the host is read once, when FeedbackUrls loads
            // url.getFile() keeps the path and query, so the page is fetched from the current
            // backend whatever host the URL carries.
            try (InputStream page = new URL(BACKEND.baseUrl() + url.getFile()).openStream()) {
                assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html"));
            }
        }
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        // 3 << 20 is 3,145,728 bytes (3 MB), enough for the cache size to show in MB before
        // clearing.
        File junk = new File(app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3 << 20]);
        }
        SettingActivity settings = settings(null);
        View cache = settings.findViewById(R.id.tv_cache);
        // The label's text is the assertion message, so a failure shows what the label read.
        assertTrue(text(cache), text(cache).endsWith("MB"));
        settings.findViewById(R.id.view_setting_clear).performClick();
        click(dialogWith("是否清除缓存"), "确定");
        assertFalse(junk.exists());
        // After clearing, the file is gone and the size label no longer ends in MB.
        assertFalse(text(cache), text(cache).endsWith("MB"));
    }

    @Test
    public void sendLogUploadsTheZipAndShowsItsId() throws Exception {
        SettingActivity settings = settings(null);
        settings.findViewById(R.id.view_setting_send).performClick();
        click(dialogWith("是否发送错误日志"), "发送");
        View info = settings.findViewById(R.id.tv_send_info);
        // The label only gains this prefix once the upload answers; the rest of the text is the
        // log id.
        assertTrue(text(info), waitFor(() -> text(info).startsWith("已发送，日志ID：")));
        String id = text(info).substring("已发送，日志ID：".length());
        // The uploaded log is fetched under its id with a _noIP.zip suffix.
        try (InputStream zip = new URL(BACKEND.baseUrl() + "/files/log/" + id + "_noIP.zip").openStream()) {
            byte[] bytes = zip.readAllBytes();
            // ZIP files begin with the bytes "PK". ISO-8859-1 maps each byte to one char, so the
            // two bytes compare exactly.
            assertEquals("PK", new String(bytes, 0, 2, "ISO-8859-1"));
        }
    }

    @Test
    public void logoutEndsTheSession() {
        SettingActivity settings = settings("13900000051");
        // The logout button is found by its text on the decor view.
        click(settings.getWindow().getDecorView(), "退出登录");
        click(dialogWith("是否退出登录"), "确定");
        assertTrue(LoginManager.getInstance().isLoggedIn()); // after the 800 ms loading dialog
        // 1000 ms runs past the loading dialog, after which the session is cleared and the screen
        // finishes.
        elapse(1000);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionCheckUpToDate() {
        // A backend version of 1 counts as no update, compared with 2 in the other tests.
        version().addProperty("ver", 1);
        SettingUpdateActivity screen = versionScreen();
        assertTrue(waitFor(() -> "当前已是最新版本".equals(lastToast())));
        // Besides the toast, no install offer may appear.
        assertNull(dialogWith(screen, "立即安装"));
    }

    @Test
    public void optionalUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        SettingUpdateActivity screen = versionScreen();
        // With ver 2 and required 0, the check offers an optional update.
        assertTrue(waitFor(() -> dialogWith(screen, "立即安装") != null));
        View offer = dialogWith(screen, "立即安装");
        assertNotNull(find(offer, "更新"));
        View notes = offer.findViewById(R.id.tv_version_msg), area = (View) notes.getParent().getParent();
        // The notes' container must fill the dialog's content area. Its width equals the area's
        // width minus left and right padding: for example, 600 wide with 24 padding on each side
        // gives 552.
        assertEquals(area.getWidth() - area.getPaddingLeft() - area.getPaddingRight(), ((View) notes.getParent()).getWidth()); // the dialog's width
        click(offer, "立即安装");
        // Clicking install starts the download, and the confirm dialog only shows once the APK is
        // saved.
        assertTrue("the download did not end in the install dialog", waitFor(() -> dialogWith(screen, "确定") != null));
        View ask = dialogWith(screen, "确定");
        // The confirm text names the target version by the backend's title.
        assertNotNull(findContaining(ask, "升级为" + version().get("title").getAsString()));
        click(ask, "确定");
        assertTrue(waitFor(() -> Intent.ACTION_VIEW.equals(lastStarted())));
        // The next started activity is the install intent. Its data is a content uri from the
        // app's FileProvider, and it resolves to the APK MIME type.
        Intent install = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.lanrero.bofuns.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.resolveType(app().getContentResolver()));
        // The download lands in the external cache's apk folder, named after the version title,
        // and its length must equal the served file's.
        File apk = new File(app().getExternalCacheDir(), "apk/" + version().get("title").getAsString() + ".apk");
        try (InputStream served = new URL(BACKEND.baseUrl() + "/apk/update.apk").openStream()) {
            assertEquals(served.readAllBytes().length, apk.length());
        }
    }

    @Test
    public void forcedUpdateCancelLeavesTheScreen() {
        // required 1 turns the offer into a forced update.
        version().addProperty("required", 1);
        SettingUpdateActivity screen = versionScreen();
        assertTrue(waitFor(() -> dialogWith(screen, "强制更新版本") != null));
        click(dialogWith(screen, "强制更新版本"), "取消");
        // Cancelling a forced update closes the version screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSheetCopiesTheLink() {
        MainActivity main = toMain();
        main.findViewById(R.id.item_mine_share).performClick();
        View sheet = dialogWith("复制链接");
        // Five share targets are listed besides copy link.
        for (String target : new String[]{"微信", "朋友圈", "微博", "QQ", "QQ空间"}) {
            assertNotNull(target, find(sheet, target));
        }
        tapItem(sheet, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the app's download URL, and a confirming toast follows.
        assertEquals("https://download.example/app/down", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", lastToast());
    }

    @Test
    public void weChatShareResultCreditsTheUser() {
        login("13900000052");
        // Credit is read after login, so the check below measures only the share's reward.
        int credit = LoginManager.getInstance().getUserInfo().getCredit();
        MainActivity main = toMain();
        main.findViewById(R.id.item_mine_share).performClick();
        tapItem(dialogWith("复制链接"), "微信");
        // null means no activity in the WeChat package was started in time.
        Bundle request = WeChatApp.request();
        assertNotNull("WeChat got no share request", request);
        SendMessageToWX.Req share = new SendMessageToWX.Req(request);
        // WXSceneSession sends the page to a chat, not the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals("https://download.example/app/down", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp(); // errCode 0: sent
        // The answer carries the request's transaction, as WeChat's answers do.
        answer.transaction = share.transaction;
        WeChatApp.answer(answer);
        assertTrue(waitFor(() -> "分享成功".equals(lastToast())));
        // A successful share adds exactly 2 to the credit read before sharing.
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getCredit() == credit + 2));
    }
}
