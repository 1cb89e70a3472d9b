/*
 * Keeps one process-wide loading dialog in static fields. showDialog creates it lazily, and
 * dismiss tears it down and forgets the stored context, so the next show builds a fresh dialog. A
 * show with a different context first dismisses the dialog bound to the old one. On the default
 * layout, a non-empty message replaces the progress view with text, and an empty message shows the
 * progress view alone.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.R;
import com.lanrero.framework.util.DelayUtil;

/**
 * 加载对话框
 * 支持动态设置内容
 */
public class LoadingDialog {

    private static ConfigurableDialog dialog;
    private static View dialogView;
    private static View progressView;
    private static TextView loadingText;
    private static Context context;
    private static int defaultLayoutId = R.layout.common_loading_dialog;
    private static int dialogType;

    /**
     * 显示加载动画
     */
    public static void show(Context context) {
        showDialog(context, "", defaultLayoutId);
    }

    private static View showDialog(Context context, String message, int layoutId) {
        // This is a reference comparison: any other context instance causes the existing dialog to
        // be dismissed and rebuilt.
        if (context != LoadingDialog.context) {
            dismiss();
        }

        LoadingDialog.context = context;

        try {
            // The first call after a dismiss builds and inflates the dialog; later calls only
            // re-show the existing one, and their layoutId is not inflated.
            if (dialog == null) {
                dialog = new ConfigurableDialog(context);
                // 禁止外部点击取消
                dialog.setCanceledOnTouchOutside(false);
                dialogView = dialog.inflateView(layoutId);
                dialogType = layoutId;
                if (layoutId == defaultLayoutId) {
                    loadingText = dialogView.findViewById(R.id.loading_txt);
                    progressView = dialogView.findViewById(R.id.progress_loading);
                }
            } else {
                dialog.show();
            }
            if (layoutId == defaultLayoutId) {
                if (!TextUtils.isEmpty(message)) {
                    // The text is updated only while the dialog is showing, but the progress view
                    // is hidden either way.
                    if (dialog.isShowing()) {
                        loadingText.setVisibility(View.VISIBLE);
                        loadingText.setText(message);
                    }
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialogView;
    }

    /**
     * 延迟关闭加载动画
     */
    public static void dismissDelayed(int delayTime, final DelayUtil.Callback callback) {
        DelayUtil.startDelayedTask(new DelayUtil.Callback() {
            @Override
            public void onTimeout() {
                dismiss();
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }, delayTime);
    }

    /**
     * 关闭加载动画
     */
    public static void dismiss() {
        try {
            if (dialog != null) {
                dialog.hideAndDismiss();
                dialog = null;
            }
            if (context != null) {
                context = null;
            }
        } catch (Exception e) {
            Log.d("LoadingDialog", "closeLoadingDialog: e" + e);
        }
    }

}
