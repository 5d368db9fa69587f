/*
 * Relays edits from the RGB/HSV panel into the picker: copies the color and each HSV component,
 * redraws the picker and notifies its listener, then recolors the brightness thumb.
 */
package com.welnolix.background.remover.widget.colorPicker;

class ColorChangeForwarder implements ColorModePanel.ColorValueCallback {
    final ColorPickerView2 pickerView;

    ColorChangeForwarder(ColorPickerView2 pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onColorChanged(int newColor, float[] hsvColor) {
        pickerView.currentColor = newColor;
        pickerView.hsv[0] = hsvColor[0];
        pickerView.hsv[1] = hsvColor[1];
        pickerView.hsv[2] = hsvColor[2];
        ColorPickerView2.refreshPickerAndNotify(pickerView);
        pickerView.updateBrightnessGradient();
    }
}
