/*
 * Shows a short toast with the application context, handing the work to AppContext.runOnMain as a
 * Runnable so it can be called from threads other than the main one.
 */
package com.lanrero.framework.util;

import android.widget.Toast;

import com.lanrero.framework.AppContext;

/**
 * Toast工具类
 */
public class ToastUtil {
    /**
     * 使用该方法可以避免子线程报错
     *
     * @param message  toast信息
     */
    public static void showToast(final String message) {
        AppContext.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
