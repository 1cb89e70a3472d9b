/*
 * Exercises the offline download SDK under Robolectric, with a fresh DogeEnv built in setUp and
 * stopped in tearDown around each test. The first test checks what start-up leaves behind: the
 * database file, the storage directory, an empty stored list and a single registered listener. The
 * second seeds a paused record and resumes it. It then collects the JSON reports pushed to a
 * listener until one says "Terminated", checks the finished file on disk, and cancels both a
 * finished task and a still-paused one.
 */
package com.lanrero.sdk.common;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvetro.support.DogeInfoManager;
import com.elvetro.support.DogeManager;
import com.lanrero.sdk.download.DogeEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The offline SDK at the app's start, and one download through its whole life. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogeDownloadTest {
    private DogeEnv env;
    /**
     * The listener appends from whichever thread the SDK reports on while the test thread reads in
     * await, so a copy-on-write list lets both run without a ConcurrentModificationException.
     */
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        env = new DogeEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void initAtStartOpensStoreAndListensOnce() {
        assertTrue(env.app.getDatabasePath("ElveTro.db").exists());
        assertTrue(new File(DogeManager.getElveTroDirectory(env.app)).isDirectory());
        // The stored list is a JSON array string, so "[]" means no records yet.
        assertEquals("[]", DogeManager.readDownloadList(env.app));
        // a second registration replaces the first
        DogeDownload.registerDownloadListener();
        assertEquals(1, DogeInfoManager.downloadListeners.size());
    }

    @Test
    public void downloadReportsProgressAndIsPausedResumedCancelled() throws Exception {
        // Each report is a JSON array of task objects, and every element is appended, so one
        // callback can add several entries; a parse failure is rethrown as AssertionError so it
        // shows up as a test failure.
        DogeInfoManager.addDownloadListener(json -> {
            try {
                JSONArray list = new JSONArray(json);
                for (int i = 0; i < list.length(); i++) reports.add(list.getJSONObject(i));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A paused record is stored with its metadata, size 4044 and progress 0, but has no folder
        // on disk until it is resumed.
        env.addPaused("vc0101");
        JSONObject record = env.record("vc0101");
        assertFalse(record.getBoolean("downloaded"));
        assertEquals("星河远征", record.getString("videoname"));
        assertEquals(4044, record.getLong("size"));
        assertEquals(0, record.getLong("progress"));
        assertFalse(env.folder("vc0101").exists());

        // After the resume, the wait ends at the first report whose status is "Terminated", which
        // is taken as the end of the task.
        DogeInfoManager.resumeDownloadTask(0, "vc0101", 1);
        await(() -> reports.stream().anyMatch(r -> r.optString("status").equals("Terminated")));
        // Some report that is not the terminal one must already show progress equal to the full
        // 4044 bytes.
        assertTrue(reports.stream().anyMatch(r -> !r.optString("status").equals("Terminated") && r.optLong("progress") == 4044));
        assertTrue(env.record("vc0101").getBoolean("downloaded"));
        assertEquals(4044, new File(env.folder("vc0101"), "video.wav").length());
        // Adding a task for an id whose record is marked downloaded returns -1 instead of queuing
        // it again.
        assertEquals(-1, DogeInfoManager.addDownloadTask(0, "vc0101", 1)); // already downloaded

        // a finished download is cancelled from the stored list, a paused one while it is queued
        env.addPaused("vc0301");
        DogeInfoManager.cancelDownloadTask(0, "vc0101", 1);
        DogeInfoManager.cancelDownloadTask(0, "vc0301", 1);
        assertNull(env.record("vc0101"));
        assertNull(env.record("vc0301"));
        // The records are checked as soon as the calls return, but the folder's removal is
        // awaited.
        await(() -> !env.folder("vc0101").exists());
    }
}
