/*
 * Tests local play records and their sync with the server, a follow attempt while logged out, and
 * following and unfollowing an up-user, against a LocalBackend that each test creates and stops.
 * setUp empties the local play-record table and registers one listener for three message names.
 * The listener appends each message it receives to a concurrent list, and the tests wait on and
 * compare that list. sync() clears the list before starting a sync, so its wait can only end on
 * that sync's own report message. tearDown unregisters the listener because MessageCenter is a
 * singleton that outlives each test.
 */
package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.db.ResourceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Play records (local DB + server sync), a follow while logged out and up-user follows, each change read back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayRecordAndFollowTest {
    private LocalBackend backend;
    /**
     * The listener adds to this list from wherever messages are delivered while await polls it, so
     * it is a concurrent list.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Each entry is the message name plus describe(data), so a message without a bundle is stored
     * as its bare name.
     */
    private final MessageCenter.MessageListener listener = (name, data) -> messages.add(name + describe(data));

    @Before
    public void setUp() {
        backend = new LocalBackend();
        ResourceDao.getInstance().clearPlayRecords();
        for (String name : new String[]{"msg_follow_state_change", "msg_no_login_status", "msg_report_play_record"}) {
            MessageCenter.getInstance().register(name, listener);
        }
    }

    @After
    public void tearDown() {
        MessageCenter.getInstance().unregister(listener);
        backend.stop();
    }

    private static String describe(MessageBundle data) {
        // A null bundle adds nothing, which is why a bare name such as "msg_no_login_status" can
        // match an entry exactly. With a bundle, the entry becomes "name <followed> <idList>".
        return data == null ? "" : " " + data.get("followed") + " " + data.get("idList");
    }

    /** Local records as the record list shows them: name -> episode. */
    private static Map<String, String> localRecords() {
        Map<String, String> map = new TreeMap<>();
        // The TreeMap sorts by name, so equality with the expected map does not depend on list
        // order. If a name appeared twice, its later episode would win.
        for (ResourceBean r : SdkFacade.getResource().getPlayRecords().getResourceList()) map.put(r.getName(), r.getEpisode());
        return map;
    }

    private void sync() throws InterruptedException {
        // Without this clear, a report message left over from an earlier sync would end the wait
        // at once.
        messages.clear();
        PlayRecordApi.syncPlayRecord();
        // contains matches the exact string, so this succeeds only when the report message arrives
        // with no bundle attached; describe would otherwise add text after the name.
        await(() -> messages.contains("msg_report_play_record"));
    }

    @Test
    public void playRecordsAreSavedLocallyReportedAndSyncedBack() throws Exception {
        // A guest's record stays on the device ...
        ResourceBean movie = SdkFacade.getResource().getResource(1, null, false);
        // The record is made before login, so it exists only in the local table at this point.
        SdkFacade.getResource().reportPlayRecord(movie, 11);
        backend.login("13800000001");
        // ... and goes to the account on the first sync after login.
        sync();
        ResourceBean tv = SdkFacade.getResource().getResource(3, "2", false);
        SdkFacade.getResource().reportPlayRecord(tv, 21);
        Map<String, String> expected = new TreeMap<>();
        expected.put("大唐长歌", "2");
        expected.put("星河远征", "1");
        assertEquals(expected, localRecords());

        // A fresh device pulls the account's records from the server.
        ResourceDao.getInstance().clearPlayRecords();
        sync();
        assertEquals(expected, localRecords());

        // A deleted record is gone from the server too.
        SdkFacade.getResource().deleteRecords(Collections.singletonList(1));
        ResourceDao.getInstance().clearPlayRecords();
        sync();
        assertEquals(Collections.singletonMap("大唐长歌", "2"), localRecords());
    }

    @Test
    public void followWhileLoggedOutAsksForLoginAndSendsNothing() throws Exception {
        // No login has happened in this test, so the toggle must stop at the login check.
        ResourceApi.toggleFollow(SdkFacade.getResource().getResource(3, null, false));
        await(() -> messages.contains("msg_no_login_status"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The list holds exactly one entry, which proves no follow-state-change or report message
        // was posted.
        assertEquals(Collections.singletonList("msg_no_login_status"), messages);
    }

    @Test
    public void upUserFollowIsReadBack() throws Exception {
        backend.login("13800000001");
        // The follower count is read first so that the check after following is relative to it
        // rather than a fixed number.
        int fans = ResourceApi.getUpUserInfo(201).getFollowerCount();
        List<Integer> done = new CopyOnWriteArrayList<>();

        // As the assertions show, false here leads to a followed state, and true below leads back
        // to not followed. Each callback records its response code.
        ResourceApi.followUpUser(201, false, response -> done.add(response.getCode()));
        // done grows by one per callback, so the waits at sizes 1 and 2 each wait for their own
        // request to finish.
        await(() -> done.size() == 1);
        assertTrue(ResourceApi.getUpUserInfo(201).isFollowed());
        assertEquals(fans + 1, ResourceApi.getUpUserInfo(201).getFollowerCount());

        ResourceApi.followUpUser(201, true, response -> done.add(response.getCode()));
        await(() -> done.size() == 2);
        assertFalse(ResourceApi.getUpUserInfo(201).isFollowed());
    }
}
