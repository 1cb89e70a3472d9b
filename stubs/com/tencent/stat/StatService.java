/*
 * Stand-in for Tencent MTA (com.tencent.stat), which Maven Central does not serve. MTA is a
 * statistics host service: the stand-in counts the pages shown and sends nothing; with
 * StatConfig.setDebugEnable(true) it logs them under the tag "MtaSDK".
 */
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StatService {

    private static Context appContext;
    private static int pageCount;
    private static boolean callbacksRegistered;

    public static void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Counts every resumed activity as one page view. A second call registers nothing more.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        setContext(application);
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                pageCount++;
                if (StatConfig.isDebugEnable()) {
                    Log.d("MtaSDK", "page " + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static int getPageCount() {
        return pageCount;
    }
}
