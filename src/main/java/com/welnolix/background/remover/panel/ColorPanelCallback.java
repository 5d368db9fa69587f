/*
 * Connects the color picker to BackgroundPanel, forwarding pick requests and color choices to the
 * outer listener and supplying fixed picker settings.
 */
package com.welnolix.background.remover.panel;

import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.widget.ColorPanel;

/**
 * 处理颜色选择器的交互逻辑
 */
class ColorPanelCallback implements ColorPanel.ColorPanelListener {
    final BackgroundPanel panel;
    ColorPanelCallback(BackgroundPanel p) {
        panel = p;
    }
    @Override public void onPickRequested(boolean b, IntCallback iCb) {
        // 将事件转发给外层监听
        BackgroundPanel.notifyListener(panel, b, iCb);
    }
    /**
     * The picker height is a fixed 280 dp, converted to pixels.
     */
    @Override
    public int getPickerHeight() {return DisplayUtils.dpToPx(280);}
    @Override
    public void onColorSelected(int color, boolean b) {
        if (panel.listener != null) {
            panel.listener.onColorSelected(color, b);
            // A chosen color clears any selected image; both steps are skipped when no listener is
            // set.
            panel.bgPanel.selectSource(null);
        }
    }
    @Override
    public boolean isColorEnabled() {return false;}
}
