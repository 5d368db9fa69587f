/*
 * Implements all three SeekBar listener methods as empty bodies, so subclasses override only the
 * events they need.
 */
package com.welnolix.background.remover.model.impl;

import android.widget.SeekBar;

public abstract class SimpleSeekbarListener implements SeekBar.OnSeekBarChangeListener {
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
