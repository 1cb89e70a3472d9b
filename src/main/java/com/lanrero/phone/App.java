/*
 * Application subclass that does its setup only in the app's main process. It also records the
 * most recently resumed activity and requests music audio focus whenever an activity starts. It
 * wires message-center topics to handlers that sync play records, save the user level, report
 * credit, and open the WeChat login screen. The static appContext and currentActivity are shared
 * state that the static handlers read. postToMainThread lets background work hand its results back
 * to the UI thread.
 */
package com.lanrero.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.phone.config.AppInitializer;
import com.lanrero.phone.config.UserLevelManager;
import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.wxapi.LifecycleCallbacks;
import com.lanrero.phone.widget.WidgetHelper;
import com.lanrero.sdk.common.ResourceProvider;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.PlayRecordApi;
import com.lanrero.sdk.userupload.data.UploadRepository;

import java.util.List;

public class App extends Application {


    /**
     * Set only in onCreate after the main-process check passes, so getAppContext returns null
     * before that and in any other process.
     */
    private static Context appContext;

    /**
     * Updated on every resume and never cleared, so it may point at an activity that has since
     * paused or been destroyed.
     */
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        // Secondary processes of this package skip everything below, so no handlers, lifecycle
        // callbacks or static context exist there.
        if (!isMainProcess()) {
            return;
        }
        super.onCreate();
        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(new LifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                requestAudioFocus();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }
        });
        // Handlers are registered before AppInitializer.init runs, so they are already in place
        // during initialisation.
        registerMessageHandlers();

        AppInitializer.init(this);
    }

    private void registerMessageHandlers() {
        // Each topic name maps to exactly one handler; the handlers ignore the topic string they
        // receive.
        MessageCenter.getInstance().register("", (msg, bundle) -> resetLoginPrompt(msg, bundle));
        MessageCenter.getInstance().register("msg_get_user_info", (msg, bundle) -> onUserInfoReceived(msg, bundle));
        MessageCenter.getInstance().register("msg_login_out", (msg, bundle) -> onLogout(msg, bundle));
        MessageCenter.getInstance().register("msg_no_login_status", (msg, bundle) -> showWxLogin(msg, bundle));
        MessageCenter.getInstance().register("msg_share_success", (msg, bundle) -> onShareSuccess(msg, bundle));
        MessageCenter.getInstance().register("msg_send_danmu_success", (msg, bundle) -> onDanmuSent(msg, bundle));
        MessageCenter.getInstance().register("msg_view_video_time", (msg, bundle) -> onVideoViewTime(msg, bundle));
        MessageCenter.getInstance().register("msg_collect_video", (msg, bundle) -> onCollectVideo(msg, bundle));
    }

    private static void resetLoginPrompt(String msg, MessageBundle bundle) {
        // Ignores both arguments and only issues a user-info request with a null argument.
        LoginRequests.getUserInfo(null);
    }

    private static void onUserInfoReceived(String msg, MessageBundle bundle) {
        PlayRecordApi.syncPlayRecord();

        // The widget is shown only for a user with a higher level while a resumed activity exists
        // that is neither the launch screen nor the detail screen.
        if (UserLevelManager.hasHigherLevel() && currentActivity != null
                && ! (currentActivity instanceof LaunchActivity)
                && ! (currentActivity instanceof YSDetailActivityN)) {

            WidgetHelper.show(currentActivity);
        }

        // getUserInfo() is dereferenced without a check, so this handler assumes login info is
        // present when the message arrives.
        UserLevelManager.saveUserLevelId(LoginManager.getInstance().getUserInfo().getLevelId());
        UserLevelManager.checkTodayAppLaunch();
    }

    private static void onLogout(String msg, MessageBundle bundle) {
        // The order is: clear local play records, store -1 as the level id, then broadcast
        // msg_report_play_record through the same message center.
        ResourceProvider.getResourceManager().clearPlayRecords();

        UserLevelManager.saveUserLevelId(-1);

        MessageCenter.getInstance().send("msg_report_play_record");
    }

    private void showWxLogin(String msg, MessageBundle bundle) {
        // Not static, because the Application instance is passed to WxLoginActivity.start.
        WxLoginActivity.start(this);
    }


    private static void onShareSuccess(String msg, MessageBundle bundle) {
        ToastUtil.showToast("分享成功");
        // Three share-type values are told apart. The first reports credit only for a logged-in
        // user, the second is matched but does nothing, and the third reports the shared video.
        // Any other value gets only the toast.
        int value = bundle.getInt("key_share_type");
        if (value == 10000){
            if (LoginManager.getInstance().isLoggedIn()){
                UserLevelManager.reportUserCredit(4);
            }
        }else if (value == 100001){
        }else if (value == 100002){
            int id = bundle.getInt("key_share_video_id");
            // Video ids of zero or below are not reported.
            if (id > 0){
                UploadRepository.reportShareVideo(id);
            }
        }
    }

    private static void onDanmuSent(String msg, MessageBundle bundle) {
        // Credit for a sent danmu is reported only for a logged-in user.
        if (LoginManager.getInstance().isLoggedIn()){
            UserLevelManager.reportUserCredit(5);
        }
    }


    private static void onVideoViewTime(String msg, MessageBundle bundle) {
        int time = bundle.getInt("key_time_minute");
        // The minute count from the bundle is passed through unchanged.
        UserLevelManager.reportViewingTime(time);
    }


    private static void onCollectVideo(String msg, MessageBundle bundle) {
        // Unlike the share and danmu handlers, this one reports credit without checking login
        // state.
        UserLevelManager.reportUserCredit(7);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext loads the secondary dex files before onCreate
        // or any class inside them runs.
        MultiDex.install(base);
    }

    private boolean isMainProcess() {
        // If the ActivityManager is unavailable, the process is treated as the main one.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        // A match needs both this pid and a process name equal to the package name. A service
        // process named "package:remote" shares the pid entry but fails the equals check, so the
        // method returns false.
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Focus is requested with a null listener, so later focus changes are not observed.
            // This runs on every activity start.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void postToMainThread(Runnable runnable) {
        // A new Handler is created per call. The runnable is always queued, so it runs on a later
        // main-loop turn even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
