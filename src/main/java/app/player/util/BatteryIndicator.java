package app.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

/**
 * Receiver for ACTION_BATTERY_CHANGED that shows the charge on the controller's battery icon as
 * the drawable level (0 empty to 10000 full).
 */
public class BatteryIndicator extends BroadcastReceiver {
    public final ImageView batteryIcon;

    public BatteryIndicator(ImageView batteryIcon) {
        this.batteryIcon = batteryIcon;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (batteryIcon == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) {
            return;
        }
        batteryIcon.setImageLevel(level * 10000 / scale);
    }
}
