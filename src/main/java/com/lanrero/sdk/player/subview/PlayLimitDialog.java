package com.lanrero.sdk.player.subview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;

/**
 * 播放受限提示框：一段提示文字和一个操作按钮（如“去登陆”）。
 * <p>
 * Wraps an AlertDialog so that every setter can return this dialog for chaining (Dialog's own
 * setOnDismissListener returns void). The button runs its listener and leaves dismissing to the
 * caller; a tap outside or the back key closes the dialog, and the dismiss listener runs on every
 * close.
 */
public class PlayLimitDialog {

    private final AlertDialog dialog;
    private final TextView messageView;
    private final TextView buttonView;

    public PlayLimitDialog(Activity activity) {
        View contentView = View.inflate(activity, R.layout.dialog_play_limit, null);
        messageView = contentView.findViewById(R.id.play_limit_message);
        buttonView = contentView.findViewById(R.id.play_limit_button);
        dialog = new AlertDialog.Builder(activity).setView(contentView).create();
        dialog.setCanceledOnTouchOutside(true);
    }

    public PlayLimitDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public PlayLimitDialog setButton(String text, View.OnClickListener listener) {
        buttonView.setText(text);
        buttonView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        buttonView.setOnClickListener(listener);
        return this;
    }

    public PlayLimitDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Shows the dialog sized for the current orientation: 300dp wide in portrait, 360dp in
     * landscape. In landscape (the full-screen player) the window is shown without taking focus
     * first, so the player's hidden system bars stay hidden, and is then made focusable.
     */
    public void showAdaptive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Window window = dialog.getWindow();
        if (landscape && window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
        dialog.show();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtils.dpToPx(activity, landscape ? 360 : 300);
            window.setAttributes(params);
            if (landscape) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
