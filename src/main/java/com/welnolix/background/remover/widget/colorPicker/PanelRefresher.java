/*
 * Moves the panel's bars to the active mode's stored values, scaled to 0 to 1. Hue is divided by
 * 360 (90 gives 0.25), saturation and value pass unchanged, and RGB channels are divided by 255.
 */
package com.welnolix.background.remover.widget.colorPicker;

class PanelRefresher implements Runnable {
	final ColorModePanel panel;

	PanelRefresher(ColorModePanel panel) {
        this.panel = panel;
    }

	@Override
	public void run() {
		if (panel.mode == ColorModePanel.ColorMode.HSV) {
			panel.firstBar.setProgress(panel.hsvValues[0] / 360f);
			panel.secondBar.setProgress(panel.hsvValues[1]);
			panel.thirdBar.setProgress(panel.hsvValues[2]);
		} else {
			panel.firstBar.setProgress(panel.rgbValues[0] / 255f);
			panel.secondBar.setProgress(panel.rgbValues[1] / 255f);
			panel.thirdBar.setProgress(panel.rgbValues[2] / 255f);
		}
	}
}
