/*
 * Wraps a native library behind Java methods that return fixed defaults until the library has been
 * loaded. loadJni looks for the library in the app's native library directory, then in the system
 * library directory, and loadJniFile records success in the loaded flag. init then starts the
 * native core with the package name, library directory, a usable files directory and the
 * configuration string. It pushes the current network type, registers battery and connectivity
 * receivers and starts a periodic network poll. stop unregisters the receivers, cancels the poll
 * and releases the core, and static helpers build url-encoded query strings.
 */
package com.melmera.android.sdk.wrapper;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.melmera.android.sdk.receiver.BatteryReceiver;
import com.melmera.android.sdk.receiver.NetworkReceiver;
import com.melmera.android.sdk.util.Logger;
import com.melmera.android.sdk.util.NetworkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class SDKInterface {
    private NetworkReceiver networkReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * Volatile because it is written by the loading thread and read by receiver callbacks, the
     * timer thread and binder threads.
     */
    private volatile boolean loaded = false;
    /**
     * Static, so there is one poll per process, shared by all instances; startNetWorkTimer creates
     * it only when null, and stop cancels and clears it.
     */
    private static java.util.Timer timer = null;

    // Falls back to the app's private files dir when the given dir is unusable
    private String resolveFilesDir(String pkg,String files)
    {
        File dir = new File(files);
        if(
                dir.exists()
                        && dir.canExecute()
                        && dir.canWrite()
                        && dir.canRead()
                )
        {
            return files;
        }

        // mkdir creates only the last path element, so a missing parent also leads to the
        // fallback. For example, an existing read-only dir fails the first test, skips mkdir
        // because it exists, and /data/data/<pkg>/files is returned.
        if(!dir.exists() && dir.mkdir()) {
            return files;
        }

        return "/data/data/" + pkg + "/files";
    }

    public void registerNetworkReceiver(Context context)
    {
        networkReceiver = new NetworkReceiver(new NetworkReceiver.NetworkListener() {
            @Override
            public void onNetworkChanged(int type) {
                // Native methods throw UnsatisfiedLinkError before System.load has run, so
                // callbacks that arrive early are dropped.
                if(loaded)
                    setNetWork(type);
            }
        });
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver(Context context)
    {
        if(networkReceiver != null)
        {
            try
            {
                context.unregisterReceiver(networkReceiver);
                // Cleared only on success; if unregistering throws IllegalArgumentException, the
                // field keeps the receiver.
                networkReceiver = null;
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void registerBatteryReceiver(Context context)
    {
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        batteryReceiver = new BatteryReceiver(new BatteryReceiver.BatteryListener() {
            @Override
            public void onBatteryChanged(int power) {
                if (loaded)
                    setBattery(power);
            }
        });

        context.registerReceiver(batteryReceiver, filter);
    }

    public void unregisterBatteryReceiver(Context context)
    {
        if(batteryReceiver != null)
        {
            try
            {
                context.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void init(Context ctx,String filesDir,String custConfigs)
    {
        // The core gets a directory that exists and passes the access checks, or the app's private
        // files path.
        filesDir = resolveFilesDir(ctx.getPackageName(),filesDir);
        try
        {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),0);
            // The package name is passed as the tracker argument, unlike the binder's initCore,
            // where the caller chooses it.
            initCore(ctx.getPackageName(),info.nativeLibraryDir,filesDir,custConfigs);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Sends the network type once at start, since the timer's first run is 5 seconds away.
        this.applyNetWork(NetworkUtil.getNetworkType(ctx));
        this.registerBatteryReceiver(ctx);
        this.registerNetworkReceiver(ctx);
        this.startNetWorkTimer(ctx);
    }

    public void stop(Context context)
    {
        this.unregisterBatteryReceiver(context);
        this.unregisterNetworkReceiver(context);
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // Releases the core last, after the receivers that call into it are unregistered and the
        // poll is cancelled.
        this.release();
    }

    public void loadJni(final Context ctx,boolean isSync)
    {
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),0);
                    Log.d("source dir","dir: " + info.nativeLibraryDir);
                    final String filePath1 = info.nativeLibraryDir + "/libys-jni.so";
                    Log.d("loadlibrary","filePath1: " + filePath1);
                    File f = new File(filePath1);
                    // The system path is tried only when the app's copy is missing; if neither
                    // exists, nothing is loaded and loaded keeps its value.
                    File f2 = new File("/system/lib/libys-jni.so");
                    if(f.exists())
                    {
                        Log.d("loadlibrary","jni.so at " + info.nativeLibraryDir);
                        loadJniFile(filePath1);
                    }
                    else if(f2.exists())
                    {
                        Log.d("loadlibrary","jni.so at /system/lib !");
                        loadJniFile("/system/lib/libys-jni.so");
                    }
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        };

        if(isSync)
        {
            // run executes on the caller's thread, so loaded is already set when loadJni returns;
            // start would return at once.
            t.run();
        }
        else
        {
            t.start();
        }
    }

    public boolean loadJniFile(String filepath)
    {
        File f = new File(filepath);
        boolean rlt = true;
        try
        {
            if(f.exists())
            {
                // UnsatisfiedLinkError is an Error rather than an Exception, hence the separate
                // catch below; loaded becomes true only when this call returns normally.
                System.load(filepath);
                loaded = true;
            }
            else
            {
                Logger.log("p2p", "error cannot find jni library : " + filepath);
                loaded = false;
                rlt =  false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Logger.log("p2p","Exception error load jni.so failed");
            loaded = false;
            rlt =  false;
        }
        catch(java.lang.UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            Logger.log("p2p","Unstaisfiedlink error load jni.so failed");
            loaded = false;
            rlt =  false;
        }

        return rlt;
    }

    /**
     * Each wrapper from here on checks loaded first, so a call made before loading returns a
     * default (-1, an empty string, 0 or false) instead of throwing UnsatisfiedLinkError.
     */
    public int applyNetWork(int network)
    {
        return (loaded) ? setNetWork(network) : -1;
    }

    public String version()
    {
        return (loaded) ? versionMelmera():"";
    }

    public String jniVersion()
    {
        return (loaded) ? versionJni():"";
    }

    public int applyBattery(int battery)
    {
        return (loaded) ? setBattery(battery) : -1;
    }

    public int applyQuota(int quota)
    {
        return (loaded) ? setQuota(quota) : -1;
    }

    public int isCoreThread(String threadName)
    {
        return (loaded) ? checkIsCoreThread(threadName) : -1;
    }

    public int initCore(String tracker,String lpath,String cpath,String ts)
    {
        return (loaded) ? initMelmeraV5(tracker, lpath, cpath, ts) : -1;
    }

    public String getUrl(String url,String refer,String clientIp,String uuid,String extra)
    {
        // Without the library, the input URL is returned unchanged, so callers can always use the
        // result.
        return (loaded) ? this.getUrlV3(url,refer,clientIp,uuid,extra) : url;
    }

    public int release()
    {
        return (loaded) ? this.releaseMelmera() : -1;
    }

    public void applyUploadRlim(int value)
    {
        if(loaded)
        {
            this.setUploadRlim(value);
        }
    }

    public int dataPort()
    {
        return (loaded) ? getDataPort() : -1;
    }

    public int clearUploadLimit()
    {
        return (loaded) ? clearUploadRlim() : -1 ;
    }

    public int uploadRlim()
    {
        return (loaded) ? getUploadRlim() : -1;
    }

    public int p2pEnabled()
    {
        return (loaded) ? isP2pEnable() : 0;
    }

    public String peerId()
    {
        return (loaded) ? getPeerId() : "";
    }

    public boolean convertUrl()
    {
        return (loaded) ? isConvertUrl() : false;
    }

    /**
     * Turns form encoding into the set of characters JavaScript's encodeURIComponent leaves as is.
     * Example: "a b(c)" becomes "a+b%28c%29" from URLEncoder, then "a%20b(c)". If UTF-8 is
     * unsupported, src comes back unchanged.
     */
    public static String urlEncode(String src)
    {
        String result = src;
        try
        {
            result = URLEncoder.encode(src, "UTF-8");
            result = result.replaceAll("\\%28", "(").replaceAll("\\%29", ")");
            result = result.replaceAll("\\+", "%20").replaceAll("\\%27", "'");
            result = result.replaceAll("\\%21", "!").replaceAll("\\%7E", "~");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    // Returns "&arg=" followed by the url-encoded query part
    public static String buildQueryUrl(String key,String value,HashMap<String,String> args)
    {
        String prefix = "";
        String query = "";
        // Example: key "k", value "v" and args {x=1} give query "k=v&x=1" and the result
        // "&arg=k%3Dv%26x%3D1". With an empty key and the same args, the result is
        // "&arg=%26x%3D1". With an empty key and no args, it is "".
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            query = key + "=" + value;
            prefix = "&arg=";
        }

        if(args != null && args.size() > 0)
        {
            // Keeps "&arg=" from being added twice when the key/value pair already set it.
            if(!prefix.contains("&arg="))
            {
                prefix += "&arg=";
            }

            // HashMap iteration order is unspecified, so the order of the args in the query can
            // vary.
            for(Map.Entry<String, String> entry : args.entrySet())
            {
                query += "&";
                query += (entry.getKey() + "=");
                query += entry.getValue();
            }
        }

        return prefix + SDKInterface.urlEncode(query);
    }

    public void startNetWorkTimer(final Context context)
    {
        if(timer == null)
        {
            timer = new java.util.Timer();
            // First runs 5000 ms after scheduling, then every 10000 ms, and re-reads the network
            // type only once the library is loaded.
            timer.schedule( new TimerTask() {
                @Override
                public void run() {
                    if(loaded)
                    {
                        setNetWork(NetworkUtil.getNetworkType(context));
                    }
                }
            },5000,10000);
        }
    }

    /**
     * Bound to the library loaded by loadJniFile; each call made before that load throws
     * UnsatisfiedLinkError, which is why the wrappers above check loaded.
     */
    public native int isP2pEnable();
    public native int clearUploadRlim();
    public native void setUploadRlim(int value);
    public native int getDataPort();
    public native int initMelmeraV5(String trackerPlugin,String lpath,String cpath,String ts);
    public native String versionJni();
    public native String versionMelmera();
    public native int releaseMelmera();
    public native String getUrlV3(String url,String refer,String clientIp,String uuid,String extra);
    public native int checkIsCoreThread(String name);
    public native int setNetWork(int network);
    public native int setQuota(int quota);
    public native int setBattery(int battery);
    public native int getUploadRlim();
    public native String getPeerId();
    public native boolean isConvertUrl();

}
