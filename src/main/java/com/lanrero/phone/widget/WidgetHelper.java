package com.lanrero.phone.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.config.UserLevelManager;
import com.lanrero.phone.model.LevelInfo;

/**
 * 升级提示弹窗
 */
public class WidgetHelper {

    /**
     * Shows the user's current level over the given activity. Nothing is shown over an activity
     * that is already finishing, since its window can no longer host a dialog.
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LevelInfo level = UserLevelManager.getCurrentLevel();
        String message = "恭喜您获得新称谓：" + level.getName();
        if (!TextUtils.isEmpty(level.getDescription())) {
            message = message + "\n" + level.getDescription();
        }
        new CustomDialog(activity)
                .setTitle("恭喜升级")
                .setMessage(message)
                .hideCloseButton()
                .useSingleButton()
                .setLeftButton("好的", null)
                .show();
    }
}
