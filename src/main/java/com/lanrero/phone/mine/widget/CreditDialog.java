package com.lanrero.phone.mine.widget;

import android.app.Activity;
import android.content.Context;

import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.mine.PointsActivity;

/**
 * 学分不足，不能上传作品时的提示
 */
public class CreditDialog {

    /**
     * The right button opens the points screen, where the user sees how to earn credit. It needs
     * an Activity context; from any other context it only closes the dialog.
     */
    public static void show(final Context context) {
        new CustomDialog(context)
                .setTitle("学分不足")
                .setMessage("您的学分还不够上传作品，\n签到、观看视频、分享都可以获得学分")
                .setLeftButtonCancelStyle()
                .setLeftButton("知道了", null)
                .setRightButton("赚学分", v -> {
                    if (context instanceof Activity) {
                        PointsActivity.start((Activity) context);
                    }
                })
                .hideCloseButton()
                .show();
    }
}
