/*
 * Builds the background editing panel: a horizontal tab strip of groups above a two-page pager,
 * where page 0 holds a color picker and page 1 a grouped list of background images. Tab 0 stands
 * for the color page and tab i (i ≥ 1) for image group i - 1. The tab listener, BgSourceListener
 * and PageChangeListener all use that mapping to keep tab, page and scroll position in step. Color
 * and image picks reach the outside through BackgroundPanelListener, and each kind of pick clears
 * the other panel's selection.
 */
package com.welnolix.background.remover.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnolix.background.remover.adapter.BgGroupAdapter;
import com.welnolix.background.remover.adapter.DualTypeAdapter;
import com.welnolix.background.remover.adapter.g.ListSpacingItemDecoration;
import com.welnolix.background.remover.binding.PanelEditNewBgBinding;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.widget.BgResPanel;
import com.welnolix.background.remover.widget.ColorPanel;

import java.util.List;

/**
 * 处理编辑背景相关信息
 */
public class BackgroundPanel {
    private Activity activity;
    BgGroupAdapter adapter;
    PanelEditNewBgBinding binding;
    BackgroundPanelListener listener;
    private DualTypeAdapter sectionAdapter;
    ColorPanel colorPanel;
    BgResPanel bgPanel;

    public BackgroundPanel(Activity a, ViewGroup container) {
        this.activity = a;
        // Inflated with attachToParent true, so the panel's views are already inside container
        // when the constructor returns.
        this.binding = PanelEditNewBgBinding.inflate(LayoutInflater.from(a), container, true);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new BgGroupAdapter(activity);
        binding.rvTab.setLayoutManager(lm);
        binding.rvTab.setAdapter(adapter);
        binding.rvTab.addItemDecoration(new ListSpacingItemDecoration(DisplayUtils.dpToPx(35),
                DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30)));
        // viewpager2的页面
        colorPanel = new ColorPanel(activity, binding.viewPager);
        bgPanel = new BgResPanel(activity, binding.viewPager);
        sectionAdapter = new DualTypeAdapter();
        sectionAdapter.setHeader(colorPanel);
        sectionAdapter.setFooter(bgPanel);
        binding.viewPager.setAdapter(sectionAdapter);
        // 数据加载
        SourceManager.getInstance().getBgSourceGroups(this::setItems);
        // 面板监听，当某一组被选中
        this.adapter.setSelectionListener(index -> {
            // Tab 0 is the color page; if that page is already current, the handler returns before
            // the tab strip is scrolled.
            if (index == 0) {
                if (binding.viewPager.getCurrentItem() == 0) return;
                bgPanel.scrollToTop();
                binding.viewPager.setCurrentItem(0);
                colorPanel.scrollToStart();
            } else {
                // Image tabs are offset by one: tab 3 scrolls the image list to group 2, and the
                // pager moves to page 1 only if it is still on the color page.
                bgPanel.scrollToGroup(index - 1);
                if (binding.viewPager.getCurrentItem() == 0) {
                    binding.viewPager.setCurrentItem(1);
                }
            }
            // Reached for every case except a repeat tap on tab 0 while page 0 is current, and
            // scrolls the chosen tab into view.
            UiUtils.scrollToPosition(binding.rvTab, index, true);
        });

        colorPanel.setPanelListener(new ColorPanelCallback(this));
        bgPanel.setListener(new BgSourceListener(this));
        /**
         * 页面切换时同步分组标签
         */
        binding.viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
    }
    public interface BackgroundPanelListener {
        void onColorSelected(int color, boolean select);
        /**
         * 当背景图变化了
         */
        void onBgSelected(BgResSource source);

        void onModeChanged(boolean isColorPageSelected, IntCallback callback);
    }
    /**
     * Forwards a pick-mode change from the color panel to the outer listener; with no listener
     * set, the callback is dropped and never called.
     */
    static void notifyListener(BackgroundPanel panel, boolean b, IntCallback callback) {
        BackgroundPanelListener l = panel.listener;
        if (l != null) {
            l.onModeChanged(b, callback);
        }
    }
    public void setItems(List groups) {
        // The adapter update is posted with zero delay rather than run inside the caller, and
        // every load reselects tab 0, the color tab.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            adapter.setGroups(groups);
            adapter.setSelectedIndex(0);
        }, 0);
    }
    public void setListener(BackgroundPanelListener listener) {
        this.listener = listener;
    }
    public void showBackground(CanvasBg bg) {
        // Shows the root even if setVisible(false) hid it earlier.
        binding.getRootView().setVisibility(View.VISIBLE);
        // A plain color is on page 0; any other type opens page 1 and selects the image by its
        // file id.
        if (bg.type == CanvasBg.BgType.PURE_COLOR) {
            binding.viewPager.setCurrentItem(0);
            colorPanel.setDefaultColor(bg.pureColor);
            adapter.setSelectedIndex(0);
        } else {
            binding.viewPager.setCurrentItem(1);
            // The image is matched only by the media file id, wrapped in a new BgResSource.
            bgPanel.selectSource(new BgResSource(bg.getMediaInfo().fileId));
        }
    }

    /**
     * 设置面板是否可见
     */
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the panel's layout space while it is hidden.
        binding.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
