/*
 * Gives every SeekBar change callback an empty body, so a subclass overrides only the ones it
 * needs.
 */
package com.lanrero.framework.listener;

import android.widget.SeekBar;

public abstract class OnSeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
