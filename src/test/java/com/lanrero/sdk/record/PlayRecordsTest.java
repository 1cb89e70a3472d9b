/*
 * Checks the play-records screen against records reported for the logged-in user. Three records of
 * different ages are reported and synced back into the app's database, then shown in age groups,
 * opened and deleted. A private HttpExecutor subclass reads the same sync endpoint directly, so
 * the test can see what the server still holds after the deletion.
 */
package com.lanrero.sdk.record;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.common.ResourceProvider;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.HomeFragment2;
import com.lanrero.sdk.resource.api.PlayRecordApi;
import com.lanrero.sdk.resource.model.ResourceRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The play-records screen from the home's record icon, with records synced from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PlayRecordsTest {

    /** The user's records on the server, through the sync endpoint the app uses. */
    private static class Server extends HttpExecutor {
        static org.json.JSONArray records() throws Exception {
            // Asks with version 0 and size 100 and returns the "list" array of the response data;
            // the last assertion expects it empty.
            RequestParams params = new RequestParams().add("ver", 0).add("size", 100);
            return new JSONObject(executeSync(ApiEndpoint.SyncPlayRecord, params).getData()).getJSONArray("list");
        }
    }

    private static ResourceRecord record(int videoId, int categoryId, long secondsAgo) {
        ResourceRecord r = new ResourceRecord();
        r.id = videoId;
        r.categoryId = categoryId;
        // Episode ids are videoId * 100 + 1, so video 3 gets 301. recordTime is in seconds: the
        // current epoch seconds minus secondsAgo.
        r.videoEpisodeId = videoId * 100 + 1;
        r.remainTime = 60;
        r.recordTime = System.currentTimeMillis() / 1000 - secondsAgo;
        return r;
    }

    /** The texts shown on the screen that start with the prefix (a record row shows "name episode"). */
    private static List<String> shown(View root, String... prefixes) {
        // Texts keep the order texts returns them in, and a text matching more than one prefix is
        // added once per match.
        List<String> out = new ArrayList<>();
        for (String text : texts(root)) {
            for (String prefix : prefixes) {
                if (text.startsWith(prefix)) {
                    out.add(text);
                }
            }
        }
        return out;
    }

    @Test
    public void recordsAreGroupedByAgeOpenTheirDetailAndAreDeletedLocallyAndOnTheServer() throws Exception {
        MainActivity main = toMain();
        ResourceProvider.getResourceManager().clearPlayRecords(); // the app's database outlives a test in this JVM
        login("13800000171");
        // A day is 86400 seconds. The three ages, one minute, three days and ten days, fall into
        // the 今天, 7天内 and 更早 groups asserted below.
        long day = 24 * 3600;
        PlayRecordApi.reportPlayRecords(new ResourceRecord[]{record(1, 11, 60), record(3, 21, 3 * day), record(5, 3, 10 * day)}, 1);
        PlayRecordApi.syncPlayRecord(); // as the app does when the profile arrives
        // The screen is opened only after the sync has written all three rows to the local
        // database.
        assertTrue(waitLive(() -> ResourceProvider.getResourceManager().getAllPlayRecords().length == 3));

        Fragment home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment2).findFirst().get();
        clearStarted();
        press(home.getView().findViewById(R.id.ys_main_top_record_ic));
        YSPlayRecordActivity records = open(YSPlayRecordActivity.class);
        View root = records.getWindow().getDecorView();
        assertTrue(waitLive(() -> shown(root, "星河远征", "大唐长歌", "欢乐周末").size() == 3));
        assertEquals(List.of("今天", "星河远征 1", "7天内", "大唐长歌 1", "更早", "欢乐周末 20240601"),
                shown(root, "今天", "7天内", "更早", "星河远征", "大唐长歌", "欢乐周末"));

        tapOnScreen(root, "星河远征 1");
        // The row opens the detail screen for the record's video and passes its id 1 as
        // data_key_id.
        assertEquals(1, started(YSDetailActivityN.class).getIntExtra("data_key_id", 0));

        tapOnScreen(root, "编辑");
        TextView delete = records.findViewById(R.id.ys_record_bottom_right_text);
        assertEquals("删除", delete.getText().toString());
        tapOnScreen(root, "全选");
        assertEquals("删除（3）", delete.getText().toString());
        assertEquals("全不选", ((TextView) records.findViewById(R.id.ys_record_bottom_left_text)).getText().toString());
        press(delete);
        assertTrue(waitLive(() -> records.findViewById(R.id.ys_record_empty_view).isShown()));
        assertEquals(0, ResourceProvider.getResourceManager().getAllPlayRecords().length);
        // Deletion reaches both sides: the local table is empty, and the server's list has no
        // entries.
        assertEquals(0, Server.records().length());
    }
}
