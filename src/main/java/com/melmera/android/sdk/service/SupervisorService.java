/*
 * Runs a sticky Android service that loads a native library and starts its core on a background
 * thread, then exposes the wrapper's calls to bound clients through a binder stub. onCreate builds
 * the SDKInterface. onStartCommand stores the intent's configuration in static fields and starts
 * the core once per process, and onDestroy stops it. Nearly every binder method forwards straight
 * to SDKInterface, which answers with a fixed default until the library is loaded. The service
 * instance's monitor orders the background init against onDestroy, so init is skipped once the
 * service has been destroyed.
 */
package com.melmera.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.melmera.android.sdk.config.Paths;
import com.melmera.android.sdk.wrapper.SDKInterface;

public class SupervisorService extends Service {
    private static final String TAG = "SupervisorService";
    private SDKInterface sdk;
    /**
     * Lets the anonymous binder and thread classes reach the service, where this would mean the
     * inner instance; it is also the lock shared by the init thread and onDestroy.
     */
    private SupervisorService self = this;
    /**
     * Static so the last configuration stays in the process when a sticky restart delivers a null
     * intent.
     */
    private static String custConfigs = "{}";
    private static String rootPath;
    private int prefix = 1;
    private String extraConfig = "{}";
    /**
     * Process-wide guard, set before the init thread runs so a repeated onStartCommand does not
     * start a second one; only stopCoreService clears it.
     */
    private static boolean started = false;
    private int limit = 100;
    /**
     * Read under the service lock by the init thread, so sdk.init does not run after onDestroy has
     * set it.
     */
    private boolean destroyed = false;

    /**
     * Calls arrive on binder threads and go straight to the wrapper, so before the native library
     * loads they get its defaults, such as -1 or an empty string.
     */
    private final ServiceBinder.Stub binder = new ServiceBinder.Stub()
    {
        @Override
        public int release()
        {
            return sdk.release();
        }

        @Override
        public int applyQuota(int quota)
        {
            return sdk.applyQuota(quota);
        }

        @Override
        public int isCoreThread(String threadName)
        {
            return sdk.isCoreThread(threadName);
        }

        @Override
        public int initCore(String tracker,String cpath,String ts)
        {
            // Stays -1 when the package lookup fails, matching the wrapper's not-loaded result.
            int rlt = -1;
            try
            {
                ApplicationInfo info = self.getPackageManager().getApplicationInfo(self.getPackageName(),0);
                // Supplies the app's native library directory as the second argument, so remote
                // callers pass only tracker, cpath and ts.
                rlt = sdk.initCore(tracker,info.nativeLibraryDir,cpath,ts);
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            return rlt;
        }

        @Override
        public String getUrl(String url,String refer,String clientIp,String uuid,String extra)
        {
            return sdk.getUrl(url,refer,clientIp,uuid,extra);
        }

        @Override
        public int applyNetWork(int type)
        {
            return sdk.applyNetWork(type);
        }

        @Override
        public String version()
        {
            return sdk.version();
        }

        @Override
        public int applyBattery(int battery)
        {
            return sdk.applyBattery(battery);
        }

        @Override
        public String jniVersion()
        {
            return sdk.jniVersion();
        }

        @Override
        public int clearUploadLimit()
        {
            return sdk.clearUploadLimit();
        }

        @Override
        public void applyUploadRlim(int value)
        {
            sdk.applyUploadRlim(value);
        }

        @Override
        public int dataPort()
        {
            return sdk.dataPort();
        }

        @Override
        public int uploadRlim()
        {
            return sdk.uploadRlim();
        }

        @Override
        public int p2pEnabled()
        {
            return sdk.p2pEnabled();
        }

        @Override
        public String peerId()
        {
            return sdk.peerId();
        }

        @Override
        public boolean convertUrl()
        {
            return sdk.convertUrl();
        }

    };

    /**
     * A null intent, as after a sticky restart, leaves both static values as they already are,
     * except that a root path never set in this process falls back to Paths.ROOT_PATH.
     * Missing extras fall back to "{}" and Paths.ROOT_PATH.
     */
    private void readIntentExtras(Intent intent)
    {
        if(intent != null)
        {
            custConfigs = intent.getStringExtra("cust_configs");
            if(custConfigs == null)
                custConfigs = "{}";

            rootPath = intent.getStringExtra("root_path");
        }
        if(rootPath == null)
            rootPath = Paths.ROOT_PATH;
    }

    private void startCoreService()
    {
        if(!started)
        {
            started = true;
            try
            {
                // Loading and init share this one thread: loadJni is called with isSync true, so
                // the library is loaded before init runs.
                new Thread() {
                    @Override
                    public void run() {
                        Log.d(TAG, "startCoreService");
                        Log.d(TAG, "rootpath:" + rootPath);
                        sdk.loadJni(self, true);
                        // Holding the same lock as onDestroy means either init completes before
                        // destroyed is set, and stop then tears it down, or init sees destroyed
                        // and is skipped.
                        synchronized (self) {
                            if (!destroyed) {
                                sdk.init(self, rootPath, custConfigs);
                                started = true;
                            }
                        }
                    }
                }.start();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopCoreService()
    {
        // sdk.stop unregisters the receivers, cancels the network poll and releases the native
        // core.
        if(started)
        {
            sdk.stop(this);
            started = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(intent != null)
        {
            // The extra is read on every bind, and 1 is kept when it is absent.
            prefix = intent.getIntExtra("cust_prefix",1);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdk = new SDKInterface();
        Log.d(TAG, "Create Service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy Service");
        // Setting destroyed and stopping under the lock keeps both steps from interleaving with
        // the init block.
        synchronized (this) {
            destroyed = true;
            stopCoreService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        readIntentExtras(intent);
        startCoreService();
        // With START_STICKY the system may restart the service with a null intent, which
        // readIntentExtras handles by keeping the stored values.
        return START_STICKY;
    }
}
