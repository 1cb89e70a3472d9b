/*
 * Stand-in for com.gc.materialdesign.views.ProgressBarDeterminate (MaterialDesign library, not
 * served by Maven Central): a horizontal ProgressBar with the members the app calls.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Determinate horizontal bar, 0 to max (100 unless setMax changes it). setProgress, setMax and
 * setVisibility are ProgressBar's own.
 */
public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
