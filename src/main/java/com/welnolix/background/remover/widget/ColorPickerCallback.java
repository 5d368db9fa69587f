/*
 * Forwards color picker events to a ColorPanel. A saved pick goes through applyColor, is reported
 * as committed and is scrolled to, while live changes and unsaved closes report select false;
 * either close clears the panel's picker.
 */
package com.welnolix.background.remover.widget;

import com.welnolix.background.remover.widget.colorPicker.ColorPickerView2;

class ColorPickerCallback implements ColorPickerView2.ColorPickListener {
    final ColorPanel panel;

    ColorPickerCallback(ColorPanel blendPanelV2) {
        this.panel = blendPanelV2;
    }

    public void onColorSelected(boolean needSave, int color) {
        if (needSave) {
            ColorPanel.applyColor(panel, color);
            panel.panelListener.onColorSelected(color, true);
            panel.scrollToSelected();
        } else {
            panel.panelListener.onColorSelected(color, false);
        }
        panel.colorPicker = null;
    }

    public void onColorChanged(int color) {
        panel.panelListener.onColorSelected(color, false);
    }
}
