/*
 * Runs a callback once after a delay in milliseconds by posting a Runnable to a Handler. The
 * returned Delayer holds that handler, the Runnable and the callback it calls.
 */
package com.lanrero.framework.util;

import android.os.Handler;

/**
 * 延时工具
 */
public class DelayUtil {

    public static Delayer startDelayedTask(Callback callback, int time) {
        Delayer delayer = new Delayer();
        delayer.start(callback, time);
        return delayer;
    }

    public static class Delayer {
        /**
         * The no-argument Handler binds to the Looper of the thread that creates the Delayer;
         * creating it on a thread without a Looper throws a RuntimeException.
         */
        private Handler handler = new Handler();
        private Runnable task = new Runnable() {
            @Override
            public void run() {
                // Reads the field when the timeout fires, so the callback passed to the most
                // recent start call is the one invoked.
                callback.onTimeout();
            }
        };
        private Callback callback;

        public void start(Callback callback, int time) {
            this.callback = callback;
            // Each start call posts the same Runnable again, so repeated calls give repeated
            // timeouts.
            handler.postDelayed(task, time);
        }
    }

    public interface Callback {
        void onTimeout();
    }
}
