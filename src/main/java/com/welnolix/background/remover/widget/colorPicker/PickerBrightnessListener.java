/*
 * Drives HSV value from the picker's brightness bar, inverted, so progress 0.3 sets value 0.7; it
 * then syncs the panel and notifies the listener.
 */
package com.welnolix.background.remover.widget.colorPicker;

class PickerBrightnessListener implements ColorSeekBar.SeekBarListener {
    final ColorPickerView2 pickerView;

    PickerBrightnessListener(ColorPickerView2 pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onTouchStart(float progress) {

    }

    @Override
    public void onProgressChanged(float progressX, float progress, boolean isFromUser) {
        if (isFromUser) {
            pickerView.hsv[2] = 1f - progress;
            ColorPickerView2.syncPanelAndNotify(pickerView);
        }
        // Runs for every change, including bar moves made from code.
        this.pickerView.binding.hueView.setShadeAlpha(progress);
    }

    @Override
    public void onTouchEnd() {

    }
}
