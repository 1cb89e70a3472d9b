/*
 * Drives the mine tab of MainActivity against the local backend through the AppDriver helpers, and
 * checks what a logged-in user sees and where each control leads. Every test starts logged out.
 * mine then logs in with that test's own phone number, opens the tab and waits for the level name
 * to appear. After a click, started(...) reads the intent the app fired, and waitFor covers screen
 * changes that only follow a backend answer.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.phone.mine.PointsActivity;
import com.lanrero.phone.mine.settings.SettingActivity;
import com.lanrero.sdk.comment.MyNewsActivity;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.download.YSMyDownloadActivity;
import com.lanrero.sdk.favor.FavorActivity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.resource.db.ResourceDao;
import com.lanrero.sdk.user.EditUserInfoActivity;
import com.lanrero.sdk.userupload.UserWorksActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The mine tab of a logged-in user: header and level, sign-in, points, cover, menu entries, play records. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() {
        useBackend();
        // Clearing the user after selecting the backend leaves each test logged out until it calls
        // login itself.
        LoginManager.getInstance().setUserInfo(null);
    }

    /**
     * The id must name a TextView, or a subclass, on the activity; otherwise the cast fails, or
     * findViewById gives null and the call throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A start with the user logged in, on the mine tab once the header shows the level. */
    private static MainActivity mine(String phone) {
        login(phone);
        MainActivity main = toMain();
        // The bottom-right tab is the mine tab, and the click switches the pager to it.
        main.findViewById(R.id.ys_main_bottom_right).performClick();
        // The level name only reads "新手" once the user info has loaded and been bound, so waiting
        // on it keeps later assertions from reading the header before the backend has answered.
        assertTrue(waitFor(() -> "新手".equals(text(main, R.id.user_level_name))));
        return main;
    }

    @Test
    public void headerShowsTheUserAndTheLevelBand() {
        MainActivity main = mine("13900000041");
        // The logged-out block stays hidden while a user is logged in.
        assertEquals(View.GONE, main.findViewById(R.id.logoutLinearLayout).getVisibility());
        assertEquals("用户0041", text(main, R.id.user_name));
        // The five labels joined by spaces: level 1 starts at 0 points, level 2 at 50, and the
        // user holds 10.
        assertEquals("LV1 0学分 LV2 50学分 学习中（10学分）", text(main, R.id.cur_level_title_tv) + " " + text(main, R.id.cur_level_score_tv)
                + " " + text(main, R.id.next_level_title_tv) + " " + text(main, R.id.next_level_score_tv) + " " + text(main, R.id.level_score_progress_tv));
        // The band's max is the next level's 50 points and its progress is the user's 10, which
        // matches the text checked above.
        ProgressBar band = main.findViewById(R.id.level_score_progress);
        assertEquals(50, band.getMax());
        assertEquals(10, band.getProgress());
    }

    @Test
    public void signInCreditsTheUserOnce() {
        MainActivity main = mine("13900000042");
        // The label flips only when the sign-in answer comes back, so the check waits on it.
        assertEquals("签到", text(main, R.id.sign_info_tv));
        main.findViewById(R.id.sign_bt_layout).performClick();
        assertTrue(waitFor(() -> "已签到".equals(text(main, R.id.sign_info_tv))));
        // Signing in adds one point, so the 10 held before becomes 11 in the progress text.
        assertEquals("学习中（11学分）", text(main, R.id.level_score_progress_tv));
    }

    @Test
    public void pointsScreenShowsLevelLevelsAndTasks() {
        MainActivity main = mine("13900000043");
        main.findViewById(R.id.item_mine_points).performClick();
        // started returns the intent the click fired, and start builds PointsActivity from it so
        // that its views can be searched.
        PointsActivity points = start(PointsActivity.class, started(PointsActivity.class));
        View root = points.getWindow().getDecorView();
        // The task list comes from the backend, so the test waits for its first entry before
        // checking the rest.
        assertTrue(waitFor(() -> find(root, "今日签到") != null));
        // "还差40学分" follows from level 2's 50 points minus the 10 held.
        for (String shown : new String[]{"明日签到", "观看视频", "分享视频", "发送弹幕", "收藏视频", "当前称谓：新手", "当前学分：10",
                "还差40学分获得新称谓", "学徒", "大师"}) {
            assertNotNull(shown, find(root, shown));
        }
    }

    @Test
    public void coverIsChangedFromTheGalleryAndReset() throws Exception {
        MainActivity main = mine("13900000044");
        ShadowActivity screen = shadowOf(main);
        // Tapping the cover opens a dialog that offers both changing and resetting it.
        main.findViewById(R.id.user_cover).performClick();
        click(dialogWith("更换封面"), "更换封面");
        // The gallery pick goes out as ACTION_PICK for a result. The result fed back carries a
        // media uri, which the app then hands to a crop activity.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The output is a FileProvider uri of the picker's folder, as a crop app gets it.
        File cropped = new File(main.getExternalMediaDirs()[0], "ImagePicker/" + ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // The test writes a 32x18 JPEG at the crop output path, doing the crop app's part, before
        // it reports RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload is done once the user's cover URL points under /files/user/cover/ on the
        // backend.
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getCover().contains("/files/user/cover/")));
        try (InputStream served = new URL(LoginManager.getInstance().getUserInfo().getCover()).openStream()) {
            // The served file must match the written bytes exactly, so the cropped file reaches
            // the backend unchanged.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
        }

        main.findViewById(R.id.user_cover).performClick();
        click(dialogWith("恢复默认封面"), "恢复默认封面");
        // The config's default_cover holds a {base} placeholder. Replacing it with the backend URL
        // gives the exact URL the reset must set.
        String defaultCover = config().get("default_cover").getAsString().replace("{base}", BACKEND.baseUrl());
        assertTrue(waitFor(() -> defaultCover.equals(LoginManager.getInstance().getUserInfo().getCover())));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = mine("13900000045");
        // Each row pairs a clickable view id with the activity class its click must start.
        // PointsActivity is reached three ways (level name, progress area, menu item) and
        // FavorActivity two.
        Object[][] entries = {
                {R.id.loginBtn, WxLoginActivity.class}, {R.id.iv_header, EditUserInfoActivity.class},
                {R.id.user_level_name, PointsActivity.class}, {R.id.progress_bar_container, PointsActivity.class},
                {R.id.item_mine_points, PointsActivity.class}, {R.id.item_mine_download, YSMyDownloadActivity.class},
                {R.id.item_mine_works, UserWorksActivity.class}, {R.id.item_mine_followed, FavorActivity.class},
                {R.id.item_mine_like, FavorActivity.class}, {R.id.item_mine_feedback, CommonH5Activity.class},
                {R.id.item_mine_setting, SettingActivity.class}, {R.id.item_mine_comment, MyNewsActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // The id's resource entry name labels a failure with the view that started nothing.
            assertNotNull(main.getResources().getResourceEntryName((Integer) entry[0]), started((Class<?>) entry[1]));
        }
        // Share opens a dialog rather than an activity, so it is checked separately by its
        // copy-link label.
        main.findViewById(R.id.item_mine_share).performClick();
        assertNotNull(dialogWith("复制链接"));
    }

    @Test
    public void playRecordStripOpensTheDetailAndMoreTheRecordList() {
        // Clearing stored records first leaves exactly the one reported below, and the strip's
        // single-child check depends on that.
        ResourceDao.getInstance().clearPlayRecords();
        // Resource 1 is recorded as played, with 11 as the second argument, without logging in:
        // the strip shows even on a logged-out start.
        SdkFacade.getResource().reportPlayRecord(SdkFacade.getResource().getResource(1, null, false), 11);
        MainActivity main = toMain();
        View strip = main.findViewById(R.id.play_record_layout);
        // The strip and its list fill asynchronously, so the test waits for both.
        assertTrue(waitFor(() -> strip.getVisibility() == View.VISIBLE));
        RecyclerView list = main.findViewById(R.id.play_record_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        // The row shows the name of the first stored record.
        assertNotNull(find(list, SdkFacade.getResource().getPlayRecords().getResourceList().get(0).getName()));
        list.getChildAt(0).performClick();
        Intent detail = started(YSDetailActivityN.class);
        assertNotNull(detail);
        // The detail screen gets resource id 1 under data_key_id; -1 would mean the extra is
        // missing.
        assertEquals(1, detail.getIntExtra("data_key_id", -1));
        // The strip's more button opens the full record list.
        main.findViewById(R.id.play_record_bt).performClick();
        assertNotNull(started(YSPlayRecordActivity.class));
    }
}
