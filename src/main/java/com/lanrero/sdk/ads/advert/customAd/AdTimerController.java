/*
 * Counts an ad's display time down on the main thread with a Handler message that reposts itself
 * every 500 ms and lowers the count by one on every second message. setAdData takes the starting
 * seconds from the slot's bean, start begins the loop, stop removes the pending message, and the
 * listener receives each tick and the final onFinished.
 */
package com.lanrero.sdk.ads.advert.customAd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;

public class AdTimerController implements AdTimer {

    private AdSlotBean adData;
    private TickListener listener;
    private int time;
    private boolean tickFlag = false;
    /**
     * Bound to the main looper, so onTick and onFinished run on the UI thread, where the listener
     * updates views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (listener != null) {
                    // Finishing at zero matches the display time. Starting from 3, the ticks are
                    // 3,3,2,2,1,1 and onFinished arrives at about 3000 ms. Returning without
                    // reposting ends the loop, which requires a listener to be set.
                    if (time <= 0) {
                        listener.onFinished();
                        return;
                    }
                    listener.onTick(time);
                }
                // 每500ms触发一次，每两次减少一秒
                if (tickFlag) {
                    setTime(time - 1);
                    tickFlag = false;
                } else {
                    tickFlag = true;
                }
                handler.sendEmptyMessageDelayed(101, 500L);
            }
        }
    };

    @Override
    public void setAdData(AdSlotBean data) {
        this.adData = data;
        // A missing bean or a non-positive time gives 0, which turns start into a no-op, so no
        // tick or onFinished arrives.
        if (getAdvertisingBean() == null || getAdvertisingBean().getTime() <= 0) {
            time = 0;
        } else {
            time = getAdvertisingBean().getTime();
        }
    }

    @Override
    public AdvertisingBean getAdvertisingBean() {
        return adData.getAdvertisingBean();
    }

    @Override
    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Also passes the new count to the bean's setTime, keeping the bean's time in step with the
     * countdown.
     */
    public void setTime(int time) {
        if (getAdvertisingBean() != null) {
            getAdvertisingBean().setTime(time);
        }
        this.time = time;
    }

    @Override
    public void start() {
        if (time > 0) {
            // Clearing any queued message first keeps repeated start calls from running two loops
            // at once, which would halve the tick period.
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 0);
        }
    }

    @Override
    public void stop() {
        // Leaves time and tickFlag unchanged, so a later start continues from the remaining count.
        handler.removeMessages(101);
    }
}
