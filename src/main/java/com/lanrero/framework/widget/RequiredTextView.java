/*
 * A text view that appends a colored required mark to its text while required is true.
 * setText(String) builds the marked text and colors only the mark. The constructor and setRequired
 * both send the current text back through it.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class RequiredTextView extends androidx.appcompat.widget.AppCompatTextView {
    private String requiredMark = "*";
    private int markColor = Color.parseColor("#FF759E");
    private boolean required = true;

    public RequiredTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Resends the text set from XML through setText(String) so it gains the mark.
        if (getText() != null) {
            setText(getText().toString());
        }
    }

    public RequiredTextView(@NonNull Context context) {
        this(context, null);
    }

    public RequiredTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRequired(boolean required) {
        boolean wasRequired = this.required;
        this.required = required;

        if (getText() != null) {
            String text = getText().toString();
            // One trailing mark is stripped only when it was added before, so toggling does not
            // stack marks: "Name*" with required false becomes "Name".
            if (wasRequired && text.endsWith(requiredMark)) {
                text = text.substring(0, text.length() - requiredMark.length());
            }
            setText(text);
        }
    }

    /**
     * This overloads TextView.setText, so only calls with a String argument reach it; a
     * CharSequence or resource id goes to TextView without the mark.
     */
    public void setText(String text) {
        if (!required) {
            super.setText(text);
        } else {
            SpannableString spannable = new SpannableString(text + requiredMark);
            // The span covers just the appended mark, e.g. positions 4 to 5 for "Name".
            spannable.setSpan(new ForegroundColorSpan(markColor), text.length(), text.length() + requiredMark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable);
        }
    }
}
