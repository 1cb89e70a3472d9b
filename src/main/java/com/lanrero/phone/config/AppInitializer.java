/*
 * Sets up the application in three stages. Core context and SDK user setup runs at once from init.
 * Third-party SDKs (crash reporting, statistics, social login and share, download and fling) start
 * when "msg_after_get_permission" arrives. User-level and pinyin data load when
 * "msg_get_all_config" arrives. The two later stages are reached only through the MessageCenter
 * listeners that init registers, so init has to run before either message is sent.
 */
package com.lanrero.phone.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lanrero.dependency.SdkManager;
import com.lanrero.framework.AppContext;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.phone.AppKeys;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.sdk.common.DogeDownload;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.fling.core.FlingManager;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.PinyinLoader;
import com.lanrero.sdk.resource.api.ShieldWordApi;
import com.elvetro.support.DogeManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class AppInitializer {

    public static void init(final Application application) {
        initCore(application);
        // Both listeners capture the Application passed to init and ignore the message key and
        // bundle.
        MessageCenter.getInstance().register("msg_after_get_permission", (key, bundle) -> onPermissionGranted(application, key, bundle));
        MessageCenter.getInstance().register("msg_get_all_config", (key, bundle) -> onAllConfigLoaded(application, key, bundle));
    }

    private static void onPermissionGranted(final Application application,
                                            String key,
                                            MessageBundle bundle) {
        initThirdParty(application);
    }

    private static void onAllConfigLoaded(final Application application,
                                          String key,
                                          MessageBundle bundle) {
        initUserState(application);
    }

    /**
     * Runs synchronously inside init, ahead of the listener registration, so it is the only stage
     * that does not wait for a message.
     */
    private static void initCore(Context appContext) {
        AppContext.init(appContext);
        SdkFacade.setUser(AppKeys.getAppKey(), true);
        ShieldWordApi.syncShieldWords();
    }

    // init some functions that need permission first.
    private static void initThirdParty(Application application) {
        if (!TextUtils.equals("release", "debug")) {
            CrashReport.initCrashReport(application, AppKeys.getBuglyId(), false);
        }

        StatService.setContext(application.getApplicationContext());
        StatConfig.setAppKey(application, AppKeys.getMtaAppKey());
        StatConfig.setInstallChannel(AppKeys.getFlavor());
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(application);

        SdkManager.registerWechat(application, AppKeys.getWxLoginId());
        SdkManager.setQqAppId(application, AppKeys.getQqAppId());
        SdkManager.installWeibo(application, AppKeys.getWeiboAppKey());
        SdkManager.initStats(application);
        DogeManager.DogeInit(application);

        DogeDownload.registerDownloadListener();
        FlingManager.init(application);
    }

    private static void initUserState(Context cxt) {

        SdkFacade.setUserId(AppKeys.getAppKey());

        // A logged-in user has profile info requested. A logged-out user gets level id -1 saved,
        // which hasHigherLevel reads as no saved level.
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginRequests.getUserInfo(null);
        } else {
            UserLevelManager.saveUserLevelId(-1);
        }
        // Runs in both branches; when it succeeds and the user is logged in, it requests user info
        // again after the level list is filled.
        UserLevelManager.fetchUserLevels();

        PinyinLoader.loadPinyinFiles();
    }
}
