/*
 * Wraps an AlertDialog around an inflated layout that holds a title, a message area, left and
 * right buttons and a close button. It is configured through chained setters that each return
 * this. The constructor wires every button to dismiss the dialog, and the button setters replace
 * that wiring with one that runs the caller's callback and then dismisses. show() opens the dialog
 * and only then applies the persistent flag, the transparent window background and the fixed
 * width, so every setter, setPersistent included, should be called before show().
 */
package com.lanrero.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.R;
import com.lanrero.framework.util.DensityUtils;

public class CustomDialog {

    private View contentView;
    private AlertDialog dialog;
    private TextView titleView, messageView;
    private TextView leftButton, rightButton;
    private View closeButton;
    private ViewGroup messageContainer;

    /**
     * Read only in show(); when true, the back key and outside touches no longer close the dialog.
     */
    private boolean persistent = false;

    public CustomDialog(Context context) {
        contentView = View.inflate(context, R.layout.dialog_custom_n, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        dialog = builder.create();

        titleView = contentView.findViewById(R.id.title);
        messageView = contentView.findViewById(R.id.message_view);
        messageContainer = contentView.findViewById(R.id.message_container);
        leftButton = contentView.findViewById(R.id.button_left);
        rightButton = contentView.findViewById(R.id.button_right);
        closeButton = contentView.findViewById(R.id.close_bt);
        // Default action for all three buttons until a setter below replaces it, so even an
        // unconfigured button closes the dialog.
        View.OnClickListener hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        leftButton.setOnClickListener(hideListener);
        rightButton.setOnClickListener(hideListener);
        closeButton.setOnClickListener(hideListener);
    }

    public CustomDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CustomDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public CustomDialog setMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }

    /**
     * Clears every child of the container before adding the given view, so repeated calls leave
     * only the last view passed in.
     */
    public CustomDialog setCustomView(View view) {
        messageContainer.removeAllViews();
        messageContainer.addView(view);
        return this;
    }

    /**
     * Overrides the constructor's dismiss-only listener; a null clickListener keeps just the
     * dismiss, and a given callback runs before the dialog closes.
     */
    public CustomDialog setLeftButton(String text, final View.OnClickListener clickListener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public CustomDialog setRightButton(String text, final View.OnClickListener clickListener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Replaces the close button's dismiss-only action with one that calls listener first and then
     * dismisses.
     */
    public CustomDialog setCloseListener(final View.OnClickListener listener) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public CustomDialog setLeftButtonCancelStyle() {
        leftButton.setBackgroundResource(R.drawable.bg_dialog_custom_button_cancel);
        leftButton.setTextColor(0xFFFF759E);
        return this;
    }

    public CustomDialog hideCloseButton() {
        closeButton.setVisibility(View.GONE);
        return this;
    }

    public CustomDialog hideButtons() {
        contentView.findViewById(R.id.button_layout).setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides the right button and gives the left one a fixed 150dp width; its weight is zeroed when
     * it sits in a LinearLayout, so the weight does not override that width.
     */
    public CustomDialog useSingleButton() {
        rightButton.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = leftButton.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = 0;
        }
        params.width = DensityUtils.dipToPx(150.0F);
        leftButton.setLayoutParams(params);
        return this;
    }

    /**
     * Only sets a flag that show() reads, so calling this after show() changes nothing for the
     * dialog already on screen.
     */
    public CustomDialog setPersistent() {
        persistent = true;
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
        if (persistent) {
            // Returning true for KEYCODE_BACK consumes the key, so the dialog is not cancelled by
            // it; returning false for other keys keeps their default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 返回键
                        return true;
                    } else {
                        // 其他按键
                        return false;
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        }
        // Window settings come after dialog.show(); the transparent background lets the layout's
        // own drawing show, and the width is fixed at 275dp converted with the dialog's context.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtils.dipToPx(dialog.getContext(), 275.0F);
            window.setAttributes(params);
        }
    }

}
