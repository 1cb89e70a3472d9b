package com.lanrero.framework.widget.rangseekbar;

/**
 * The state of one thumb of a RangeSeekBar, as RangeSeekBar.getRangeSeekBarState() reports it.
 */
public class RangeSeekBarState {
    /**
     * The thumb's value, between the bar's min and max. With steps it sits on a step.
     */
    public float progress;
}
