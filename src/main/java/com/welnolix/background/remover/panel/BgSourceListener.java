/*
 * Relays events from the image panel back to BackgroundPanel: scrolling into another group moves
 * the tab highlight, and a picked image is reported outward and clears the color selection.
 */
package com.welnolix.background.remover.panel;

import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.widget.BgResPanel;

/**
 * 处理背景图的逻辑
 */
class BgSourceListener implements BgResPanel.SelectionListener {
    final BackgroundPanel panel;
    BgSourceListener(BackgroundPanel p) {
        panel = p;
    }
    @Override public void onGroupChanged(int index) {
        // While the color page is current, group changes are ignored so tab 0 stays selected;
        // otherwise group 2 highlights tab 3.
        if (panel.binding.viewPager.getCurrentItem() == 0) return;
        panel.adapter.setSelectedIndex(index + 1);
        UiUtils.scrollToPosition(panel.binding.rvTab, index+1, true);
    }
    @Override public void onSourceChanged(BgResSource bgResSource) {
        if (panel.listener != null) {
            panel.listener.onBgSelected(bgResSource);
            panel.colorPanel.clearSelection();
        }
    }
}
