/*
 * Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, not served by Maven
 * Central): a year/month/day picker shown as the platform DatePickerDialog.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Wraps the platform DatePickerDialog instead of the library's own wheel picker: show() opens on
 * today clamped into the optional start..end range, tints buttons after show() when getButton
 * first returns them, and confirming passes the chosen day at midnight to the listener.
 */
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final int submitColor;
    private final int cancelColor;
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, int submitColor, int cancelColor,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Opens on today's date, moved into the range if today lies outside it. Confirming reports the
     * picked day at 00:00 local time; cancelling reports nothing.
     */
    public void show() {
        Calendar initial = Calendar.getInstance();
        if (startDate != null && initial.before(startDate)) {
            initial = (Calendar) startDate.clone();
        }
        if (endDate != null && initial.after(endDate)) {
            initial = (Calendar) endDate.clone();
        }
        DatePickerDialog dialog = new DatePickerDialog(context, null,
                initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (d, which) -> onSubmit(picker));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (d, which) -> d.dismiss());
        dialog.show();
        if (submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        }
        if (cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
    }

    private void onSubmit(DatePicker picker) {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (listener != null) {
            listener.onTimeSelect(picked.getTime(), picker);
        }
    }
}
