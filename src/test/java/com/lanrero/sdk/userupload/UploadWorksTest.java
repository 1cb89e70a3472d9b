/*
 * Exercises uploads from the mine tab against the backend: the credit and ban gates, choosing a
 * device video, editing and keeping drafts, the drafts list, publishing with progress, cancelling,
 * and the works list's review states. Before each test, a 4096-byte file in DCIM is served through
 * DeviceVideos under the MediaStore authority, so the chooser sees one 5-second clip. The helpers
 * chain: myWorks opens the works screen, chooseVideo goes on to the edit screen, fillIn sets the
 * needed fields through pickCover and chooseCategory, and publish submits and finds the work on
 * the server through serverWorks. Tests that change the backend config set it back in finally. The
 * qualifiers give a 360x1400dp screen.
 */
package com.lanrero.sdk.userupload;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.data.DraftStore;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.widget.EditWorksView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Uploads from the mine tab: my works, choosing and editing a video, publishing, drafts and the works list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class UploadWorksTest {
    /**
     * Size of the clip written in setup; the publishing test compares the uploaded file's length
     * with it.
     */
    private static final int VIDEO_BYTES = 4096;

    /** The device's media store with one 5-second video (the system's part). */
    public static class DeviceVideos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the setup method sets it
         * before the provider is registered.
         */
        static File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection falls back to these six columns.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
            MatrixCursor cursor = new MatrixCursor(columns);
            // With a selection, args[0] must equal the clip's path or the cursor is empty; a
            // selection without args would throw here.
            if (selection != null && !video.getPath().equals(args[0])) {
                return cursor;
            }
            // The row has id 42, title clip, the file path and 5000 ms, which is 5 s, shown as
            // 00:05 in the chooser. Width, height and any other column get 0.
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Video.Media._ID: row[i] = 42; break;
                    case MediaStore.Video.Media.TITLE: row[i] = "clip"; break;
                    case MediaStore.Video.Media.DATA: row[i] = video.getPath(); break;
                    case MediaStore.Video.Media.DURATION: row[i] = 5000L; break;
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri is ignored: every uri opens the same clip.
            return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are refused with null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceWithAVideo() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The mkdirs result is ignored; an existing folder is fine.
        dcim.mkdirs();
        DeviceVideos.video = new File(dcim, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(DeviceVideos.video)) {
            // 4096 zero bytes; only the length is checked later.
            out.write(new byte[VIDEO_BYTES]);
        }
        // Registered under MediaStore.AUTHORITY so the app's media queries reach DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
    }

    private static UserWorksActivity myWorks(MainActivity main) {
        tapOnScreen(main.getWindow().getDecorView(), "我的");
        clearStarted();
        press(main.findViewById(com.lanrero.phone.R.id.item_mine_works));
        return open(UserWorksActivity.class);
    }

    /** From my works: upload, then the device's video, then its edit screen. */
    private static EditWorksActivity chooseVideo(UserWorksActivity works) {
        clearStarted();
        press(works.findViewById(R.id.upload_view));
        VideoChooseActivity choose = open(VideoChooseActivity.class);
        View grid = choose.findViewById(R.id.local_video_list_view);
        // Waits for the clip's duration label, 5000 ms formatted as 00:05, before going on.
        assertTrue(waitLive(() -> find(grid, "00:05") != null));
        tapOnScreen(choose.getWindow().getDecorView(), "下一步");
        return open(EditWorksActivity.class);
    }

    /** A new cover, the way a user sets one: the gallery, then the crop app writes the picture. */
    private static void pickCover(EditWorksActivity edit) throws Exception {
        press(edit.findViewById(R.id.edit_cover_bt));
        // The first request is the gallery pick; the crop request follows the gallery's answer.
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output uri's path is written to directly as a file.
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private static void chooseCategory(EditWorksActivity edit, String parent, String sub) {
        press(edit.findViewById(R.id.category_tv));
        // Waits until the latest dialog is a showing BottomSheetDialog before looking inside it.
        assertTrue(waitLive(() -> latestDialog() instanceof BottomSheetDialog && latestDialog().isShowing()));
        View sheet = latestDialog().getWindow().getDecorView();
        // Parent then sub-category are tapped on the same sheet view.
        press(find(sheet, parent));
        press(find(sheet, sub));
    }

    /** What a work needs: a cover, a title, its type, a category and the protocol ticked. */
    private static void fillIn(EditWorksActivity edit, String title) throws Exception {
        pickCover(edit);
        ((EditText) edit.findViewById(R.id.title_view)).setText(title);
        press(find(edit.findViewById(R.id.single_choice_view), "自制"));
        chooseCategory(edit, "小视频", "搞笑");
        press(edit.findViewById(R.id.protocol_bt));
    }

    /** The logged-in user's works on the server: tp 1 published, tp 2 in review or rejected. */
    private static List<WorkItem> serverWorks(int tp) {
        // The tp list of the logged-in user's works from UploadRepository.
        return UploadRepository.getWorksList(tp, "", 99).getList();
    }

    private static WorkItem publish(UserWorksActivity works, String title) throws Exception {
        EditWorksActivity edit = chooseVideo(works);
        fillIn(edit, title);
        press(edit.findViewById(R.id.submit_bt));
        assertTrue(title, waitLive(edit::isFinishing));
        // Searches the published list, then the review list, and returns the first work with this
        // title; if neither has it, the test fails.
        for (int tp : new int[]{1, 2}) {
            for (WorkItem w : serverWorks(tp)) {
                if (w.getTitle().equals(title)) {
                    return w;
                }
            }
        }
        throw new AssertionError(title + " is not on the server");
    }

    @Test
    public void myWorksNeedEnoughCreditAndUploadingNeedsThePermission() {
        JsonObject config = BACKEND.data().getAsJsonObject("config");
        // 100 credits are required against the user's 10, so opening my works must be refused.
        config.addProperty("credit_require", 100);
        config.getAsJsonObject("new_user").addProperty("banned", "违规账号");
        try {
            MainActivity main = toMain();
            login("13800000151"); // 10 credits, a banned account
            tapOnScreen(main.getWindow().getDecorView(), "我的");
            clearStarted();
            press(main.findViewById(com.lanrero.phone.R.id.item_mine_works));
            assertTrue(waitLive(() -> latestDialog() != null && find(latestDialog().getWindow().getDecorView(), "学分不足") != null));
            // No activity may start while the credit dialog is shown.
            assertNull(shadowOf(app()).getNextStartedActivity());
            press(find(latestDialog().getWindow().getDecorView(), "知道了"));

            // Lowered to 5 so the 10 credits pass, leaving only the ban to stop the upload.
            config.addProperty("credit_require", 5);
            press(main.findViewById(com.lanrero.phone.R.id.item_mine_works));
            UserWorksActivity works = open(UserWorksActivity.class);
            assertTrue(texts(works.getWindow().getDecorView()).containsAll(List.of("我的作品", "草稿箱")));
            ShadowToast.reset();
            press(works.findViewById(R.id.upload_view));
            assertTrue(waitLive(() -> ShadowToast.getTextOfLatestToast() != null));
            // The toast carries the 403 code and the ban reason from the config.
            assertEquals("无法上传视频，code=403, reason=违规账号", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app()).getNextStartedActivity());
        } finally {
            // Sets the requirement to 5 and drops the ban, whatever the test got to.
            config.addProperty("credit_require", 5);
            config.getAsJsonObject("new_user").remove("banned");
        }
    }

    @Test
    public void editingEveryFieldOfAChosenVideoAndLeavingKeepsItAsADraft() throws Exception {
        MainActivity main = toMain();
        login("13800000152");
        UserWorksActivity works = myWorks(main);
        EditWorksActivity edit = chooseVideo(works);
        View root = edit.getWindow().getDecorView();
        pickCover(edit);
        ((EditText) edit.findViewById(R.id.title_view)).setText("第一支作品");
        // 第一支作品 has 5 characters, shown against a limit of 50; the summary 街头随拍 has 4 against 100.
        assertEquals("5/50", ((TextView) edit.findViewById(R.id.title_text_num_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.summary_view)).setText("街头随拍");
        assertEquals("4/100", ((TextView) edit.findViewById(R.id.summary_text_num_view)).getText().toString());
        press(find(edit.findViewById(R.id.single_choice_view), "转载"));
        chooseCategory(edit, "小视频", "搞笑");
        assertEquals("搞笑", ((TextView) edit.findViewById(R.id.category_tv)).getText().toString());

        EditText star = edit.findViewById(R.id.star_label);
        star.setText("林");
        // Sends the search action as the keyboard would; the results then appear in
        // search_result_layout.
        star.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = edit.findViewById(R.id.search_result_layout);
        assertTrue(waitLive(() -> find(results, "林星辰") != null));
        press(find(results, "林星辰"));
        EditText video = edit.findViewById(R.id.video_label);
        video.setText("星河");
        video.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitLive(() -> find(results, "星河远征") != null));
        press(find(results, "星河远征"));
        View hot = edit.findViewById(R.id.hot_label_view);
        assertTrue(waitLive(() -> find(hot, "萌宠") != null));
        press(find(hot, "萌宠"));
        // Tapping a hot label fills the first custom label field.
        assertEquals("萌宠", ((EditText) edit.findViewById(R.id.custom_label_1)).getText().toString());

        clearStarted();
        // The protocol text opens an H5 page titled 创作协议; the button beside it is what ticks the
        // box.
        press(edit.findViewById(R.id.protocol_tv));
        assertEquals("创作协议", started(CommonH5Activity.class).getStringExtra("title"));
        press(edit.findViewById(R.id.protocol_bt));
        assertTrue(((EditWorksView) edit.findViewById(R.id.edit_works_view)).isProtocolChecked());

        leave(edit);
        // Leaving the edit screen must keep exactly one draft holding every edited field.
        assertTrue(waitLive(() -> DraftStore.loadDrafts().size() == 1));
        WorkItem draft = DraftStore.loadDrafts().get(0);
        assertEquals("第一支作品", draft.getTitle());
        assertEquals("街头随拍", draft.getSummary());
        assertEquals(2, draft.getType()); // 转载
        // The category id the test expects for 小视频 / 搞笑.
        assertEquals(41, draft.getCategoryId());
        assertEquals("林星辰", draft.getLabelStarName());
        assertEquals("星河远征", draft.getLabelVideoName());
        assertEquals("萌宠", draft.getLabelCustomNameA());
        assertEquals(1, draft.getLabelStarId()); // the ids of the chosen results, not -1
        assertEquals(1, draft.getLabelVideoId());
        assertEquals(DeviceVideos.video.getPath(), draft.getVideoPath());
        assertTrue(new File(draft.getCover()).exists());
        // The review list is empty: leaving sent nothing to the server.
        assertTrue(serverWorks(2).isEmpty()); // nothing was sent
    }

    @Test
    public void draftsAreListedReopenedForEditingAndDeleted() throws Exception {
        MainActivity main = toMain();
        login("13800000153");
        UserWorksActivity works = myWorks(main);
        EditWorksActivity edit = chooseVideo(works);
        ((EditText) edit.findViewById(R.id.title_view)).setText("草稿一号");
        // Only a title is set; leaving still keeps it as a draft.
        leave(edit);

        tapOnScreen(works.getWindow().getDecorView(), "草稿箱");
        View list = works.findViewById(R.id.page_view);
        assertTrue(waitLive(() -> findOnScreen(list, "草稿一号") != null));
        assertTrue(waitLive(() -> find(works.findViewById(R.id.tab_layout), "1") != null)); // the tab's count

        clearStarted();
        tapOnScreen(list, "编辑");
        EditWorksActivity again = open(EditWorksActivity.class);
        EditText title = again.findViewById(R.id.title_view);
        assertEquals("草稿一号", title.getText().toString());
        title.setText("草稿二号");
        leave(again);
        // Editing a draft replaces it: still one draft, now with the new title.
        assertTrue(waitLive(() -> DraftStore.loadDrafts().size() == 1 && "草稿二号".equals(DraftStore.loadDrafts().get(0).getTitle())));
        assertTrue(waitLive(() -> findOnScreen(list, "草稿二号") != null));

        tapOnScreen(list, "删除");
        press(find(latestDialog().getWindow().getDecorView(), "删除作品"));
        // 删除作品 confirms the delete, and both the list and the draft store must then be empty.
        assertTrue(waitLive(() -> find(list, "草稿二号") == null && DraftStore.loadDrafts().isEmpty()));
    }

    /** Presses 提交 and waits for the upload's progress dialog, which it returns. */
    private static android.app.Dialog submit(EditWorksActivity edit) {
        press(edit.findViewById(R.id.submit_bt));
        // Waits until the latest dialog is showing and contains 上传视频中, then returns that dialog.
        assertTrue(waitLive(() -> latestDialog() != null && latestDialog().isShowing()
                && find(latestDialog().getWindow().getDecorView(), "上传视频中") != null));
        return latestDialog();
    }

    @Test
    public void publishingUploadsTheCoverAndTheVideoWithProgressAndSendsTheWork() throws Exception {
        MainActivity main = toMain();
        login("13800000154");
        UserWorksActivity works = myWorks(main);
        EditWorksActivity edit = chooseVideo(works);
        fillIn(edit, "发布测试");
        BACKEND.hold("/"); // the upload host answers once the progress dialog is up
        android.app.Dialog progress;
        try {
            progress = submit(edit);
        } finally {
            // Released in finally so the upload can go on, or the next test is not left held, if
            // submit throws.
            BACKEND.release();
        }
        assertTrue(waitLive(edit::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After the screen finishes, the progress dialog is closed with its bar at 100.
        assertFalse(progress.isShowing());
        assertEquals(100, ((com.gc.materialdesign.views.ProgressBarDeterminate)
                progress.findViewById(R.id.progress_bar)).getProgress());

        WorkItem work = serverWorks(2).get(0);
        assertEquals("发布测试", work.getTitle());
        assertTrue(work.isReviewing());
        assertEquals(41, work.getCategoryId());
        // Downloads the work's video from its URL; all 4096 bytes must come back, so the whole
        // file was uploaded.
        try (InputStream uploaded = new URL(work.getVideoPath()).openStream()) {
            assertEquals(VIDEO_BYTES, uploaded.readAllBytes().length);
        }
        View list = works.findViewById(R.id.page_view);
        tapOnScreen(works.getWindow().getDecorView(), "草稿箱");
        // The new work waits in review, so the 草稿箱 tab lists it with 审核中.
        assertTrue(waitLive(() -> findOnScreen(list, "发布测试") != null && findOnScreen(list, "审核中") != null));
    }

    @Test
    public void cancellingTheUploadSendsNoWork() throws Exception {
        MainActivity main = toMain();
        login("13800000155");
        UserWorksActivity works = myWorks(main);
        EditWorksActivity edit = chooseVideo(works);
        fillIn(edit, "取消测试");
        BACKEND.hold("/");
        try {
            // Cancel is pressed while the backend is held, before any upload answer arrives.
            press(find(submit(edit).getWindow().getDecorView(), "取消"));
            assertFalse(latestDialog().isShowing());
        } finally {
            BACKEND.release();
        }
        settle(3000); // time for an upload that should not go on
        // Neither the published list nor the review list may hold a work.
        assertTrue(serverWorks(1).isEmpty() && serverWorks(2).isEmpty());
        assertNotEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The edit screen stays open after a cancel.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theWorksListShowsReviewStatesAndPlaysUpdatesAndDeletesWorks() throws Exception {
        JsonObject config = BACKEND.data().getAsJsonObject("config");
        try {
            MainActivity main = toMain();
            login("13800000156");
            UserWorksActivity works = myWorks(main);
            config.addProperty("review_delay_ms", 0); // reviewed at the next request
            // Of the four works, 垃圾广告 is rejected and 猫咪新片 and 吉他新片 pass review; 等待审核 is sent
            // after the delay is raised and stays in review.
            publish(works, "垃圾广告"); // a shield word: rejected
            WorkItem kept = publish(works, "猫咪新片");
            WorkItem dropped = publish(works, "吉他新片");
            config.addProperty("review_delay_ms", 600000);
            publish(works, "等待审核");

            View list = works.findViewById(R.id.page_view);
            assertTrue(waitLive(() -> findOnScreen(list, "猫咪新片") != null && findOnScreen(list, "吉他新片") != null));
            // A work still in review is not on the published list.
            assertNull(findOnScreen(list, "等待审核"));
            clearStarted();
            tapOnScreen(list, "猫咪新片");
            assertEquals(kept.getId(), ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());

            // listRow scopes the search to that work's row, so 删除 of the right row is pressed,
            // then confirmed.
            press(find(listRow(list, "吉他新片"), "删除"));
            press(find(latestDialog().getWindow().getDecorView(), "删除作品"));
            assertTrue(waitLive(() -> find(list, "吉他新片") == null));
            // The dropped id is gone from the server's published list too.
            assertTrue(serverWorks(1).stream().noneMatch(w -> w.getId() == dropped.getId()));

            press(find(listRow(list, "猫咪新片"), "编辑")); // update a published work
            EditWorksActivity edit = open(EditWorksActivity.class);
            EditText title = edit.findViewById(R.id.title_view);
            assertEquals("猫咪新片", title.getText().toString());
            assertEquals("搞笑", ((TextView) edit.findViewById(R.id.category_tv)).getText().toString());
            title.setText("猫咪新片二");
            // The protocol is ticked before the update is submitted, as for a new work.
            press(edit.findViewById(R.id.protocol_bt));
            press(edit.findViewById(R.id.submit_bt));
            assertTrue(waitLive(edit::isFinishing));
            // get() fails the test if the work is not in the review list.
            WorkItem updated = serverWorks(2).stream().filter(w -> w.getId() == kept.getId()).findFirst().get();
            assertEquals("猫咪新片二", updated.getTitle()); // and back in review
            // Exactly one such work is in review: the update did not create a second work.
            assertEquals(1, serverWorks(2).stream().filter(w -> w.getTitle().startsWith("猫咪新片")).count());

            tapOnScreen(works.getWindow().getDecorView(), "草稿箱");
            assertTrue(waitLive(() -> findOnScreen(list, "等待审核") != null && findOnScreen(list, "猫咪新片二") != null));
            View rejected = listRow(list, "垃圾广告");
            assertNotNull(find(rejected, "审核驳回"));
            assertNotNull(find(rejected, "内容含有违规词"));
            assertTrue(rejected.findViewById(R.id.mark_view).isShown()); // not seen yet
            press(rejected);
            ((androidx.recyclerview.widget.RecyclerView) rejected.getParent()).getAdapter().notifyDataSetChanged(); // bound again
            // Once pressed and bound again, the row's unseen mark is hidden.
            assertTrue(waitLive(() -> !listRow(list, "垃圾广告").findViewById(R.id.mark_view).isShown()));
            assertNotNull(find(listRow(list, "等待审核"), "审核中"));
        } finally {
            // Puts the review delay back to 3000 ms even when the test failed.
            config.addProperty("review_delay_ms", 3000);
        }
    }
}
