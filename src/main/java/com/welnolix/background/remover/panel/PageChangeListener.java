/*
 * Keeps BackgroundPanel's tab strip in step with its pager.
 */
package com.welnolix.background.remover.panel;

import androidx.viewpager2.widget.ViewPager2;

/**
 * 页面切换时同步分组标签的选中状态
 */
class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    final BackgroundPanel panel;
    PageChangeListener(BackgroundPanel p) {panel = p;}
    @Override
    public void onPageSelected(int index) {
        // Page 0 forces tab 0. On page 1, the first image tab is chosen only when tab 0 was
        // selected, so a group tab picked earlier stays selected.
        if (index == 0) {
            panel.adapter.setSelectedIndex(0);
        } else {
            if (panel.adapter.getSelectedIndex() == 0) {
                panel.adapter.setSelectedIndex(1);
            }
            panel.colorPanel.scrollToEnd();
        }
    }
}
