/*
 * Edits the signed-in user's profile from the mine tab's avatar and checks the result end to end.
 * The test sets the avatar twice, first by camera and then from the gallery, each followed by a
 * crop request. It then changes name, gender, city, birthday and signature and saves. It checks
 * LoginManager's user info and the mine tab, then reopens the editor and saves the avatar into the
 * public Pictures folder. The helpers stand in for the outside apps and pickers: asked takes the
 * next activity-for-result request and checks its action, and crop writes a picture and answers
 * RESULT_OK. pick, nameOf and collectLists find the city picker's two ListViews and click entries
 * by name.
 */
package com.lanrero.sdk.user;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Editing the signed-in user's profile from the mine tab's avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoTest {

    /** Answers the screen the app asked a result from (camera, gallery, crop) as that app would. */
    private static IntentForResult asked(Activity activity, String action) {
        // getNextStartedActivityForResult consumes the recorded request, so each call moves on to
        // the next one; the expected action doubles as the failure message when none is left.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(action, asked);
        assertEquals(action, asked.intent.getAction());
        return asked;
    }

    /** The crop app: writes the picture where it was asked to and reports success. */
    private static void crop(Activity activity, int colour) throws Exception {
        IntentForResult crop = asked(activity, "com.android.camera.action.CROP");
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 20x20 bitmap filled with one colour, so the camera and gallery crops write different
        // pictures.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        // The output is a FileProvider uri of the picker's folder, as a crop app gets it.
        try (FileOutputStream file = new FileOutputStream(new File(activity.getExternalMediaDirs()[0], "ImagePicker/" + out.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The result data is an empty Intent: the app must find the picture at the output it
        // passed, not in the result.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private static void pick(ListView list, String name) {
        // Linear scan over the adapter; the first item whose name matches is clicked, with
        // position and id both i and no row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(nameOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing entry fails the test with the name that was sought.
        throw new AssertionError("no " + name);
    }

    private static String nameOf(Object item) {
        // Only province and city beans yield a name; any other item gives null, which name.equals
        // never matches.
        if (item instanceof com.lljjcoder.bean.ProvinceBean) return ((com.lljjcoder.bean.ProvinceBean) item).getName();
        if (item instanceof com.lljjcoder.bean.CityBean) return ((com.lljjcoder.bean.CityBean) item).getName();
        return null;
    }

    private static EditUserInfoActivity openFromMine(MainActivity main) {
        // Earlier recorded starts are cleared before the avatar is pressed.
        clearStarted();
        press(main.findViewById(com.lanrero.phone.R.id.iv_header));
        return open(EditUserInfoActivity.class);
    }

    @Test
    public void editsEveryFieldSavesReadsTheProfileBackAndSavesTheAvatarToTheGallery() throws Exception {
        MainActivity main = toMain();
        login("13800000144");
        tapOnScreen(main.getWindow().getDecorView(), "我的");
        EditUserInfoActivity edit = openFromMine(main);
        EditText name = edit.findViewById(R.id.name_edit);
        assertEquals("用户0144", name.getText().toString());

        press(edit.findViewById(R.id.head_view)); // the camera, after the permission is granted
        press(find(latestDialog().getWindow().getDecorView(), "拍照"));
        // Permissions are answered after 拍照 is chosen, since that choice is what raises the
        // request.
        answerPermissions(edit, true);
        IntentForResult camera = asked(edit, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera returns RESULT_OK with no data; the crop request that follows is checked
        // next.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(edit, Color.RED);
        press(edit.findViewById(R.id.head_view)); // then the gallery
        press(find(latestDialog().getWindow().getDecorView(), "从相册选择"));
        IntentForResult gallery = asked(edit, Intent.ACTION_PICK);
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(edit, Color.BLUE);

        name.setText("新昵称");
        press(edit.findViewById(R.id.female));
        press(edit.findViewById(R.id.city_view));
        Dialog cities = latestDialog();
        ListView[] lists = new ListView[2];
        // A one-element array lets the recursive collectLists share and advance the count.
        int[] n = {0};
        collectLists(cities.getWindow().getDecorView(), lists, n);
        // The depth-first walk yields the province list first and the city list second.
        pick(lists[0], "浙江省");
        pick(lists[1], "杭州市");
        press(find(cities.getWindow().getDecorView(), "确定"));
        assertNotNull(find(edit.getWindow().getDecorView(), "杭州市"));
        press(edit.findViewById(R.id.birthday_view));
        DatePickerDialog birthday = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based: month 0 is January, so the screen must show
        // 2000-01-15.
        birthday.getDatePicker().updateDate(2000, 0, 15);
        press(birthday.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(find(edit.getWindow().getDecorView(), "2000-01-15"));
        ((EditText) edit.findViewById(R.id.sign)).setText("今天也要开心");

        tapOnScreen(edit.getWindow().getDecorView(), "保存");
        // Saving finishes the editor.
        assertTrue(waitLive(edit::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        LoginManager manager = LoginManager.getInstance();
        // Polls until the user name read back equals the new one; the remaining fields are then
        // read from that same info.
        assertTrue("profile read back", waitLive(() -> "新昵称".equals(manager.getUserInfo().getUserName())));
        UserInfo info = manager.getUserInfo();
        assertTrue(info.isFemale());
        assertEquals("杭州市", info.getCity());
        assertEquals("2000-01-15", info.getBirthday());
        assertEquals("今天也要开心", info.getSign());
        // The avatar value itself is the failure message if it lacks the server path.
        assertTrue(info.getAvatar(), info.getAvatar().contains("/files/user/avatar/"));
        assertTrue(waitLive(() -> find(main.getWindow().getDecorView(), "新昵称") != null)); // the mine tab too

        EditUserInfoActivity again = openFromMine(main);
        assertEquals("新昵称", ((EditText) again.findViewById(R.id.name_edit)).getText().toString());
        press(again.findViewById(R.id.head_view));
        // The toast is reset so the later 保存成功 comes from the avatar save, not from the earlier
        // profile save.
        ShadowToast.reset();
        press(find(latestDialog().getWindow().getDecorView(), "保存头像"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(waitLive(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // Only files named with the acmeapp_ prefix and a .jpg suffix count, and exactly one must
        // be there.
        File[] saved = pictures.listFiles((dir, file) -> file.startsWith("acmeapp_") && file.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(waitLive(() -> !latestDialog().isShowing())); // the loading dialog closes
    }

    private static void collectLists(View view, ListView[] lists, int[] n) {
        // Collects at most lists.length ListViews in depth-first order; a ListView's own children
        // are not searched, and n[0] is bumped after each store.
        if (view instanceof ListView && n[0] < lists.length) {
            lists[n[0]++] = (ListView) view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectLists(((android.view.ViewGroup) view).getChildAt(i), lists, n);
            }
        }
    }
}
