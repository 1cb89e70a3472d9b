/*
 * Shows a modal confirm dialog built from a custom layout with OK and cancel buttons. Cancel only
 * closes it. OK first passes the given WorkItem to the listener, then closes the dialog.
 */
package com.lanrero.sdk.userupload.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lanrero.sdk.R;
import com.lanrero.sdk.userupload.bean.WorkItem;

public class DeleteConfirmDialog {

    public interface OnDeleteConfirmedListener {
        void onClick(WorkItem workItem);
    }

    public static void show(Activity activity, WorkItem workItem, OnDeleteConfirmedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View contentView = View.inflate(activity, R.layout.dialog_delete_works, null);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        final View okBt = contentView.findViewById(R.id.ok_bt);
        final View cancelBt = contentView.findViewById(R.id.cancel_bt);

        cancelBt.setOnClickListener(v -> dismissDialog(dialog,v));
        okBt.setOnClickListener(v -> confirmDelete(listener,workItem,dialog,v));

        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v)
    {
        dialog.dismiss();
    }

    private static void confirmDelete(OnDeleteConfirmedListener listener,WorkItem workItem,AlertDialog dialog,View view)
    {
        // The listener runs before dismiss, so it runs while the dialog is still showing.
        listener.onClick(workItem);
        dialog.dismiss();
    }
}
