/*
 * Hue wheel listener that keeps a reference to its picker view.
 */
package com.welnolix.background.remover.widget.colorPicker;

class PickerHueListener implements CircleHueView.HueChangeListener {
	final ColorPickerView2 pickerView;

	PickerHueListener(ColorPickerView2 pickerView) {
        this.pickerView = pickerView;
    }
}
