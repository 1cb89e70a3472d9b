/*
 * Wraps an AlertDialog around an inflated layout with a title bar, a content area and two text
 * buttons. The constructor inflates the layout and gives both buttons the default cancel and
 * confirm labels, with listeners that only dismiss. The setters then change labels, listeners,
 * title and content. Title and content are kept in fields and written into the views only by show,
 * which also creates the AlertDialog from the builder, so getWindow and dismiss need show to have
 * run first.
 */
package com.lanrero.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrero.framework.R;

public class CommonDialog {
    private View rootView;
    private RelativeLayout titleLayout;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;
    private TextView contentView;
    private String title;
    private String content;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    /**
     * Read only in show: when set, the created dialog ignores the back key and touches outside it.
     */
    private boolean lockDismissEnabled = false;  //是否将按键锁定

    public CommonDialog(Context context, String titleStr, String contentStr) {
        builder = new AlertDialog.Builder(context);
        rootView = View.inflate(context, R.layout.dialog_cloud_common, null);
        titleLayout = rootView.findViewById(R.id.dialog_title_layout);
        contentLayout = rootView.findViewById(R.id.dialog_content_layout);
        titleView = rootView.findViewById(R.id.dialog_title);
        contentView = rootView.findViewById(R.id.dialog_content);
        leftButton = rootView.findViewById(R.id.left_button);
        rightButton = rootView.findViewById(R.id.right_button);

        title = titleStr;
        content = contentStr;
        leftButton.setText("取消");
        rightButton.setText("确定");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog is read when the button is tapped, by which time show has created it.
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        builder.setView(rootView);
    }

    public CommonDialog(Context context) {
        this(context, "", "");
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public CommonDialog lockDismiss() {
        lockDismissEnabled = true;
        return this;
    }

    public CommonDialog setLeftButton(String text, View.OnClickListener onClickListener) {
        leftButton.setText(text);

        // A null listener keeps the current one, which by default only dismisses; a given listener
        // replaces that, so it must dismiss the dialog itself if needed.
        if (onClickListener != null) {
            leftButton.setOnClickListener(onClickListener);
        }

        return this;
    }

    public CommonDialog setRightButton(String text, View.OnClickListener onClickListener) {
        rightButton.setText(text);

        if (onClickListener != null) {
            rightButton.setOnClickListener(onClickListener);
        }

        return this;
    }

    public void setLeftClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            leftButton.setOnClickListener(onClickListener);
        }
    }

    public void setRightClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            rightButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hides the right button and the divider line, leaving the left button, in blue, as the only
     * action.
     */
    public CommonDialog useSingleButton() {
        rightButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.center_line).setVisibility(View.GONE);
        leftButton.setTextColor(Color.parseColor("#3784f1"));
        return this;
    }

    /**
     * Stored only; the title view changes on the next show.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
        // The left padding of 30 is in raw pixels and replaces all existing padding.
        contentView.setPadding(30, 0, 0, 0);
    }

    public void setContentMaxLines(int line) {
        contentView.setMaxLines(line);
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void show() {
        // An empty or null title hides the whole title bar rather than showing it empty.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        contentView.setText(content);

        // Each call builds a new AlertDialog from the same builder, and the lock settings below
        // apply to that instance.
        dialog = builder.create();

        if (lockDismissEnabled) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key so the dialog stays open; other
                        // keys are handled as usual.
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public void setDialogView(View view) {
        // Replaces the inflated layout in the builder, so it affects only dialogs that show
        // creates afterwards.
        builder.setView(view);
    }

    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public static void showConfirmDialog(Context context, String title, String content, String btnTxt, View.OnClickListener onClickListener) {
        CommonDialog dialog = new CommonDialog(context, title, content);
        // An empty button text falls back to the default confirm label; the wrapper dismisses
        // before running the caller's listener, which may be null.
        dialog.setRightButton(TextUtils.isEmpty(btnTxt) ? "确定" : btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
        dialog.show();
    }
}
