/*
 * Static helpers that show modal dialogs. showDialog is the core helper: it inflates
 * dialog_player_style into an AlertDialog, fills the message and two buttons, and sets the window
 * width to 348 dp. showMessageDialog and showConfirmDialog only choose its arguments.
 * showDialogWithAction uses a one-button PlayLimitDialog instead. Where an action listener is
 * given, it runs before the dialog is dismissed.
 */
package com.lanrero.sdk.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.subview.PlayLimitDialog;

public class DialogHelper {


    /**
     * 显示带有按钮 运行响应事件的对话框
     *
     * @param buttonText 按钮文字
     * @param clickListener 按钮点击监听
     */
    public static void showDialogWithAction(Activity activity, String message, String buttonText, View.OnClickListener clickListener) {
        PlayLimitDialog dialog = new PlayLimitDialog(activity);
        // The lambda captures dialog so the button handler dismisses the same instance it belongs
        // to.
        dialog.setMessage(message).setButton(buttonText, view -> onDialogButtonClick(clickListener, dialog, view))
                .showAdaptive(activity);

    }

    private static void onDialogButtonClick(View.OnClickListener clickListener, PlayLimitDialog dialog, View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }

        dialog.dismiss();
    }

    /**
     * 显示一个对话框, 点击右按钮时执行默认操作
     */
    public static void showMessageDialog(Context context, String message, String leftText, String rightText) {
        // The right button posts the not-logged-in status through LoginManager; the left button
        // only closes the dialog.
        showDialog(context, message, leftText, rightText, (view) -> onDefaultClick(view));
    }

    private static void onDefaultClick(View view) {
        LoginManager.getInstance().postNoLoginStatus();
    }

    /**
     * 显示确定对话框
     */
    public static void showConfirmDialog(Context context, String msg, String btnText, View.OnClickListener listener) {
        // Passing null for the left text makes showDialog fall back to its default cancel label.
        showDialog(context, msg, null, btnText, listener);
    }

    /**
     * 显示对话框
     */
    public static void showDialog(Context context, String msg, String btnTextLeft, String btnTextRight, View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = View.inflate(context, R.layout.dialog_player_style, null);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        TextView tvMsg = contentView.findViewById(R.id.message);
        TextView btnLeft = contentView.findViewById(R.id.left_button);
        TextView btnRight = contentView.findViewById(R.id.right_button);
        tvMsg.setText(msg);
        // Null or empty left text becomes "取消", so the left button always has a label.
        if (TextUtils.isEmpty(btnTextLeft)) {
            btnTextLeft = "取消";
        }
        btnLeft.setText(btnTextLeft);
        // The left button never calls the listener; it only dismisses.
        btnLeft.setOnClickListener((view) -> onNegativeClick(dialog, view));

        btnRight.setText(btnTextRight);
        btnRight.setOnClickListener((view) -> onPositiveClick(listener, dialog, view));

        dialog.show();
        // Width is changed after show(), and only when getWindow returns a window.
        Window alertDialogWindow = dialog.getWindow();
        if (alertDialogWindow != null) {
            alertDialogWindow.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams windowLayoutParams = alertDialogWindow.getAttributes();
            // The 348 dp are converted to pixels with the dialog's own context, so the pixel width
            // grows with screen density.
            windowLayoutParams.width = DensityUtils.dpToPx(dialog.getContext(), 348);
            alertDialogWindow.setAttributes(windowLayoutParams);
        }
    }

    private static void onNegativeClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A null listener is permitted; the right button then just closes the dialog.
     */
    private static void onPositiveClick(View.OnClickListener listener, AlertDialog dialog, View view) {
        if (listener != null) {
            listener.onClick(view);
        }

        dialog.dismiss();
    }
}
