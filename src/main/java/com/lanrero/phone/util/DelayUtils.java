/*
 * Runs a callback once after a delay by posting a Runnable to a Handler created on the calling
 * thread.
 */
package com.lanrero.phone.util;

import android.os.Handler;

public class DelayUtils {

    public interface Callback {

        void onFinished();
    }

    public static Delayer runDelayed(Callback callback, int delayMillis) {
        Delayer delayer = new Delayer();
        delayer.start(callback, delayMillis);
        return delayer;
    }

    public static class Delayer {

        private Callback callback;
        private Handler handler;
        private Runnable task;

        public Delayer() {
            // The no-argument Handler binds to the current thread's Looper. Construction therefore
            // needs a thread that has one, and the callback runs on that thread.
            handler = new Handler();
            task = new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            };
        }

        public void start(Callback callback, int delayMillis) {
            // The callback is stored before posting, so the task sees it when it runs.
            this.callback = callback;
            handler.postDelayed(task, delayMillis);
        }
    }
}
