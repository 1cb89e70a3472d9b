package com.lanrero.sdk.download;

import static com.lanrero.sdk.LocalBackend.await;

import android.app.Application;

import com.elvetro.support.DogeInfoManager;
import com.elvetro.support.DogeManager;
import com.elvetro.support.PlayerUtil.DogeLib;
import com.lanrero.framework.AppContext;
import com.lanrero.sdk.common.DogeDownload;
import com.lanrero.sdk.common.SdkFacade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

/**
 * Test support for the offline downloads: the backend stand-in with the app pointed at it, the
 * offline SDK brought up as the app's start does it (AppInitializer.initCore, then initThirdParty's
 * DogeManager.DogeInit and DogeDownload.registerDownloadListener) in a fresh process, and downloads
 * added the way the detail screen adds them.
 */
public class DogeEnv {
    /** What AppKeys.getAppKey() reads from the manifest in review mode (YS_REVIEWED_APP_KEY). */
    static final String APP_KEY = "ys_reviewed_app_key";

    public final BackendServer server = BackendServer.start(0);
    public final Application app = RuntimeEnvironment.getApplication();

    public DogeEnv() {
        System.setProperty("api.host", server.baseUrl());
        // a new process: no SDK instance, task or listener yet
        DogeManager.instance = null;
        DogeManager.activityByPlayer.clear();
        DogeInfoManager.instance = null;
        DogeInfoManager.downloadTasks.clear();
        DogeInfoManager.downloadingFlags.clear();
        DogeInfoManager.downloadListeners.clear();
        DogeInfoManager.infoRequests.clear();
        DogeInfoManager.infoCache.clear();
        AppContext.init(app);
        SdkFacade.setUser(APP_KEY, true);
        DogeManager.DogeInit(app);
        DogeDownload.registerDownloadListener();
    }

    public void stop() {
        server.stop();
        System.clearProperty("api.host");
    }

    /** As the detail screen's download button: the episode's vcode, stream vtype 1 and its size. */
    public static void add(String vcode) {
        DogeDownload.addDownloadTask(0, vcode, 1, 4044);
    }

    /** A download added and run to its end. */
    public void download(String vcode) throws InterruptedException {
        add(vcode);
        await(() -> record(vcode) != null && record(vcode).optBoolean("downloaded"));
    }

    /** A download added and paused before its info arrived: it stays as an unfinished record. */
    public void addPaused(String vcode) throws InterruptedException {
        synchronized (DogeInfoManager.infoRequests) { // the info request waits until the pause is in
            add(vcode);
            DogeInfoManager.pauseDownloadTask(0, vcode, 1);
        }
        await(() -> record(vcode) != null);
    }

    /** The stored record of vcode's vtype 1, as the downloads screen reads it, or null. */
    public JSONObject record(String vcode) {
        try {
            JSONArray list = new JSONArray(DogeManager.readDownloadList(app));
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("vcode").equals(vcode)) return list.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The folder vcode's vtype 1 downloads into. */
    public File folder(String vcode) {
        return new File(DogeManager.getElveTroDirectory(app), DogeLib.getUniqueId(app, vcode, "1"));
    }
}
