/*
 * Callbacks for a RangeSeekBar: range changes with a fromUser flag, and the start and end of touch
 * tracking with an isLeft flag.
 */
package com.lanrero.framework.widget.rangseekbar;

public interface RangeSeekBarListener {
    void onRangeChanged(RangeSeekBar seekBar, float minValue, float maxValue, boolean fromUser);

    void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft);

}
