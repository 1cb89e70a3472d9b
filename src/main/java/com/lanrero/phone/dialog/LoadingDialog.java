/*
 * Keeps one shared loading dialog in static fields. showLoadingView creates or reuses a
 * ResizableDialog tied to one Context, and closeLoading dismisses it and forgets both. Passing a
 * different Context dismisses the old dialog and builds a new one, so dialogs from different
 * screens don't stack. The delayed close variants go through DelayUtils, so the close runs on the
 * Looper of the thread that asked for it.
 */
package com.lanrero.phone.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanrero.phone.R;
import com.lanrero.phone.util.DelayUtils;

public class LoadingDialog {

    /**
     * The progress and text views are looked up only when the default loading layout is inflated,
     * and otherwise keep the values from earlier calls.
     */
    private static View progressView;
    private static View rootView;
    private static TextView messageText;
    private static ResizableDialog dialog;
    private static Context context;
    private static int loadingLayout = R.layout.common_loading_dialog;
    private static int layoutId;

    private static View showLoadingView(Context context, String message, int layoutId) {

        // This is a reference comparison. Any other Context object dismisses the current dialog
        // and forces a fresh one, even while the old one is still showing.
        if (context != LoadingDialog.context) {
            if (dialog != null) {
                try {
                    dialog.dismissDialog();
                } catch (Exception e) {
                    Log.d("LoadingDialog", "showLoadingView: e" + e);
                }
            }
            dialog = null;
        }

        LoadingDialog.context = context;

        try {
            if (dialog == null) {
                // A new dialog is already shown by inflateView through ResizableDialog.showDialog.
                // The else branch only re-shows a dialog that is being reused.
                dialog = new ResizableDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                rootView = dialog.inflateView(layoutId);
                LoadingDialog.layoutId = layoutId;

                // 默认加载布局时寻找文字和进度控件
                if (layoutId == loadingLayout) {
                    messageText = rootView.findViewById(R.id.loading_txt);
                    progressView = rootView.findViewById(R.id.progress_loading);
                }

            } else {
                dialog.show();
            }
            if (layoutId == loadingLayout) {
                // 如果传进来的文字不为空,则展示相对应的文字
                if (!TextUtils.isEmpty(message)) {
                    if (dialog.isShowing()) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(message);
                    }
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);

                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return rootView;

    }


    public static void showLoading(Context context) {
        showLoadingView(context, "", loadingLayout);
    }

    public static void closeLoading() {
        try {
            if (dialog != null) {
                dialog.dismissDialog();
                // Clearing both dialog and context makes the next showLoading build a new dialog
                // for whatever Context it receives.
                dialog = null;
            }
            if (LoadingDialog.context != null) {
                LoadingDialog.context = null;
            }
        } catch (Exception e) {
            Log.d("LoadingDialog", "closeLoadingDialog: e" + e);
        }

    }

    /**
     * The delay is in milliseconds and goes straight to Handler.postDelayed. For example, 500
     * closes the dialog half a second later.
     */
    public static void closeLoadingAfter(int time) {
        DelayUtils.runDelayed(new DelayUtils.Callback() {
            @Override
            public void onFinished() {
                closeLoading();
            }
        }, time);
    }

    public static void closeLoadingAfterThen(int time, final DelayUtils.Callback callback) {
        DelayUtils.runDelayed(new DelayUtils.Callback() {
            @Override
            public void onFinished() {
                // The dialog is closed before the caller's callback runs, so the callback sees no
                // loading dialog. A null callback only closes.
                closeLoading();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }, time);
    }
}
