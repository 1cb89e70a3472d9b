/*
 * Splash screen that takes the user through privacy consent, runtime permissions and background
 * config and ad fetching. It then either shows a splash ad or goes straight to MainActivity.
 * Control flows from onStart to the privacy dialog or checkPermissions, then through the
 * permission request and its result to proceedAfterPermissions. That step is guarded by
 * launchStarted so the launch runs only once. initThenRun does the work on an executor and comes
 * back to the main thread in onReadyToLaunch. loadSplashAd then picks an ad, whose listener
 * navigates on close or, on error, after a minimum delay. Every delayed step goes through one
 * main-thread handler, which onDestroy empties.
 */
package com.lanrero.phone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.phone.config.StoreConfigHelper;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.ads.advert.TextAdvert;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.PlatAdvertBean;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class LaunchActivity extends BaseActivity {

    private FrameLayout splashContainer;
    /**
     * Platform splash ad created from the slot's PlatAdvertBean; onDestroy calls load on it when
     * it is non-null.
     */
    private TextAdvert splashAd;
    /**
     * Ad view built from the slot's advertising bean; it shares adListener with splashAd.
     */
    private DataAdvert advertView;

    /**
     * Weak self-reference that onDestroy clears, making isActivityGone true once the activity is
     * destroyed.
     */
    private WeakReference<LaunchActivity> activityRef;
    /**
     * The order matters: onRequestPermissionsResult maps result index i back to this array's entry
     * i. Both storage permissions share one description.
     */
    private final PermissionItem[] permissions = new PermissionItem[]{
            new PermissionItem(Manifest.permission.READ_PHONE_STATE, "获取手机信息"),
            new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读写手机存储权限"),
            new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储权限"),
    };


    /**
     * Set only when a platform splash ad starts, so it stays 0 on the advertising-bean path.
     */
    private long startTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once in proceedAfterPermissions. It stops onStart from prompting again and stops a
     * second launch if both a dialog button and a permission result lead there.
     */
    private boolean launchStarted = false;

    private Advert.AdListener adListener = new Advert.AdListener() {
        @Override
        public void onClose() {
            onAdFinished();
        }

        @Override
        public void onError(int code, String error) {
            if (advertView != null) {
                advertView.load();
            }
            // 至少等待 2000 毫秒后再进入主页
            long diff = System.currentTimeMillis() - startTime;
            // Example: an error 500 ms after start waits 1500 ms, and one at 2500 ms waits 0. When
            // startTime is still 0, diff is the full epoch time, so the wait is 0.
            long remaining = diff > 2000 ? 0 : 2000 - diff;
            // The delayed navigation runs through the activity handler, so onDestroy can cancel
            // it.
            handler.postDelayed(this::navigateToMain, remaining);

        }

        //前往主页
        private void navigateToMain() {
            goToMain();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        activityRef = new WeakReference<>(this);
        splashContainer = findViewById(R.id.splash_container);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start until the launch flow begins, so coming back from the app
        // settings screen checks permissions again.
        if (launchStarted) {
            return;
        }
        if (!PrivacyDialog.isPrivacyAccepted()) {
            // Retry re-runs the permission check and exit finishes the activity. Permissions are
            // not checked until privacy has been accepted.
            PrivacyDialog.showPrivacyDialog(this, this::onRetryClick, this::onExitClick);
        } else {
            checkPermissions();
        }
    }


    private void onExitClick(View view) {
        finish();
    }

    private void onRetryClick(View view) {
        checkPermissions();
    }

    private void checkPermissions() {
        // Below API 23, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] ps = new String[permissions.length];
            int i;
            boolean hasUnGrant = false;
            for (i = 0; i < permissions.length; i++) {
                ps[i] = permissions[i].permission;
                if (ContextCompat.checkSelfPermission(this, ps[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    hasUnGrant = true;
                }
            }
            if (hasUnGrant) {
                // All permissions are requested, including ones already granted, so the result
                // array lines up one-to-one with the permissions field.
                ActivityCompat.requestPermissions(this, ps, 0);
            } else {
                proceedAfterPermissions();
            }
        } else {
            proceedAfterPermissions();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "Not now" continues the launch
     * despite the denial. "Settings" leaves launchStarted false, so onStart checks again on
     * return.
     */
    private void showPermissionDialog(Set<String> deniedPermissions) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("重要提示");
        StringBuilder sb = new StringBuilder();
        sb.append("由于未开启必要权限，在使用APP的过程中，可能会出现功能异常甚至崩溃的现象，请在设置中开启以下权限：\n");
        // Descriptions come from a set, so the two storage permissions produce a single line.
        for (String s : deniedPermissions) {
            sb.append("\n- ");
            sb.append(s);
        }
        sb.append("\n");
        dialog.setMessage(sb);
        dialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                proceedAfterPermissions();
            }
        });
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 is the one used in checkPermissions; other codes are ignored.
            case 0:
                Set<String> denied = new HashSet<>();
                int i;
                // If the request is interrupted, grantResults is empty, denied stays empty and the
                // launch proceeds.
                for (i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(this.permissions[i].description);
                    }
                }
                if (denied.size() == 0) {
                    proceedAfterPermissions();
                } else {
                    showPermissionDialog(denied);
                }
                break;
        }
    }

    private void proceedAfterPermissions() {
        if (launchStarted) {
            return;
        }
        launchStarted = true;
        // The message is sent before the background init starts.
        MessageCenter.getInstance().send("msg_after_get_permission");
        initThenRun(this::onReadyToLaunch);
    }

    private void onReadyToLaunch() {
        // Init finishes asynchronously; if the activity was destroyed meanwhile, nothing more
        // runs.
        if (isActivityGone()) {
            return;
        }
        scheduleAdLoad();

    }


    private void scheduleAdLoad() {
        // Posting instead of calling directly puts the step in the handler queue, which onDestroy
        // clears.
        handler.postDelayed(this::loadSplashAd, 0);
    }


    private void loadSplashAd() {

        AdSlotBean slotBean = AdCache.getSplashAd();
        // An advertising bean takes precedence over a platform bean. A null slot, or one with
        // neither bean, goes straight to main.
        if (slotBean != null && slotBean.getAdvertisingBean() != null) {
            showAdvertisingBean(slotBean);
        } else if (slotBean != null && slotBean.getAdBean() != null) {
            PlatAdvertBean bean = slotBean.getAdBean();
            splashAd = AdManager.getInstance().createSplashAd(this, bean.getId(), bean.getAdAppKey(), bean.getAdId());
            splashAd.setOnAdListener(adListener);
            // Recorded just before showing, so onError measures the 2000 ms minimum from here.
            startTime = System.currentTimeMillis();
            splashAd.show(splashContainer);
        } else {
            handler.postDelayed(this::goToMain, 0);
        }


    }

    private void showAdvertisingBean(AdSlotBean slotBean) {
        advertView = AdManager.getInstance().createBannerAd(this, slotBean);
        advertView.setOnAdListener(adListener);
        advertView.show(splashContainer);

    }

    private void onAdFinished() {
        goToMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityRef.clear();
        if (splashAd != null) {
            splashAd.load();
        }
        // Cancels any pending ad load or navigation posted through this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isActivityGone() {
        return activityRef.get() == null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed, so the splash screen cannot be left with those keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class PermissionItem {
        private String permission;
        private String description;

        private PermissionItem(String permission, String description) {
            this.permission = permission;
            this.description = description;
        }
    }

    private void goToMain() {
        MainActivity.start(this);
        // Finishing after starting MainActivity keeps the splash screen out of the back stack.
        finish();
    }

    public interface CompleteCallback {
        void onComplete();

    }

    public static void initThenRun(CompleteCallback callback) {
        // initSdks runs on the AppExecutor, and the callback is delivered back on the main thread.
        AppExecutor.execute(() -> initSdks(callback));
    }

    private static void initSdks(CompleteCallback callback) {
        // The callback is posted only after loadStoreConfig, the config message and fetchSplashAds
        // have all returned.
        StoreConfigHelper.loadStoreConfig();
        MessageCenter.getInstance().send("msg_get_all_config");
        AdRepository.fetchSplashAds();
        App.postToMainThread(callback::onComplete);
    }

}
