/*
 * Shows a dialog built from the dialog_video_timing layout, whose confirm button runs the caller's
 * listener and then dismisses, while the close button only dismisses.
 */
package com.lanrero.sdk.widget;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.lanrero.framework.widget.CommonDialog;
import com.lanrero.sdk.R;

public class VideoTimingDialog {

    public static void showVideoTimingDialog(Activity activity, View.OnClickListener clickListener) {
        CommonDialog commonDialog = new CommonDialog(activity);
        View dialogView = View.inflate(activity, R.layout.dialog_video_timing, null);
        // The listener receives the confirm button view as its argument.
        dialogView.findViewById(R.id.button).setOnClickListener((View.OnClickListener) view -> onConfirmClick(clickListener, commonDialog, view));

        dialogView.findViewById(R.id.close_bt).setOnClickListener((view) -> onCloseClick(commonDialog, view));
        commonDialog.setDialogView(dialogView);
        commonDialog.show();
        // getWindow can return null, so the transparent background is applied after show only when
        // a window exists.
        Window alertDialogWindow = commonDialog.getWindow();
        if (alertDialogWindow != null) {
            alertDialogWindow.setBackgroundDrawableResource(R.color.transparent);
        }
    }

    private static void onConfirmClick(View.OnClickListener clickListener, CommonDialog commonDialog, View view) {
        // A null listener is allowed; the dialog still closes.
        if (clickListener != null) {
            clickListener.onClick(view);
        }

        commonDialog.dismiss();
    }

    private static void onCloseClick(CommonDialog commonDialog, View view) {
        commonDialog.dismiss();
    }
}
