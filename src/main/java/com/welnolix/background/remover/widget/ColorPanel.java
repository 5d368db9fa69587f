/*
 * Horizontal color strip: a RecyclerView whose list is three fixed preset entries, then an
 * optional single slot for a custom or default color, then the colors supplied by SourceManager.
 * Loading is asynchronous: loadColors asks SourceManager and deliverColors posts a ListRefreshTask
 * to the main thread. setColors, given the picked colors, rebuilds the list and chooses the
 * selection from defaultColor and the noSelection flag. Taps are routed by color type through the
 * listener given to setPanelListener, and colors coming back from the picker dialog or an external
 * pick go through applyColor.
 */
package com.welnolix.background.remover.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnolix.background.remover.adapter.BlendColorAdapter;
import com.welnolix.background.remover.adapter.base.ItemClickListener;
import com.welnolix.background.remover.binding.LayoutColorBgPageBinding;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.sources.ColorSource;
import com.welnolix.background.remover.panel.IntCallback;
import com.welnolix.background.remover.service.BgTextureManager;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.widget.colorPicker.ColorPickerView2;

import java.util.ArrayList;
import java.util.List;

public class ColorPanel {
    private BlendColorAdapter adapter;
    ColorPanelListener panelListener;
    ColorPickerView2 colorPicker;
    private LayoutColorBgPageBinding binding;
    private List<ColorSource> presetColors;
    private List<ColorSource> pickedColors;
    private boolean noSelection;
    private int defaultColor;
    private Activity activity;

    public ColorPanel(Activity ac, ViewGroup container) {
        activity = ac;
        binding = LayoutColorBgPageBinding.inflate(LayoutInflater.from(ac), container, false);

        // The preset order fixes positions 0 to 2: type 2 opens the picker dialog, type 3 requests
        // an external pick, and type 1 stands for color 0. Position 3 is where a custom or default
        // slot goes.
        presetColors = new ArrayList<>();
        presetColors.add(new ColorSource(2));
        presetColors.add(new ColorSource(3));
        presetColors.add(new ColorSource(1));


        int itemWidth = DisplayUtils.dpToPx(60);
        binding.rvColors.setLayoutManager(new LinearLayoutManager(ac, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BlendColorAdapter();
        adapter.setItemWidth(itemWidth);
        binding.rvColors.setAdapter(adapter);
        binding.rvColors.setHasFixedSize(true);
        binding.rvColors.addItemDecoration(new BlendColorAdapter.SpacingItemDecoration(30, 10));

        loadColors();
    }

    /**
     * Selects the entry for color i, or creates or replaces the custom slot at index
     * presetColors.size() when none matches; needs pickedColors to have been stored by setColors.
     */
    static void applyColor(ColorPanel colorPanel, int i) {
        int newSelectIndex = -1;
        if (colorPanel.adapter.getItems() != null) {
            for (int j = 0; j < colorPanel.adapter.getItemCount(); j++) {
                ColorSource colorSource = colorPanel.adapter.getItem(j);
                if (colorSource != null) {
                    // An entry matches when it has a color string and the same color value, or
                    // when it is the type 1 preset and i is 0, so color 0 selects that preset.
                    if (colorSource.getColorStr() != null && colorSource.getColor() == i) {
                        newSelectIndex = j;
                        break;
                    } else if (colorSource.getColorType() == 1 && i == 0) {
                        newSelectIndex = j;
                        break;
                    }
                }
            }
        }
        if (newSelectIndex != -1) {
            colorPanel.adapter.selectPosition(newSelectIndex);
        } else {

            if (colorPanel.adapter.getItems() != null) {

                int size = colorPanel.pickedColors.size();
                // The item count equals presets plus picked colors only while no custom slot
                // exists, so one is inserted; otherwise the existing slot is overwritten. For
                // example, 3 presets and 5 picked colors give 8 items, the first unmatched color
                // makes 9, and later unmatched colors replace index 3.
                if (size + colorPanel.presetColors.size() == colorPanel.adapter.getItems().size()) {
                    ColorSource customSource = new ColorSource(0, i);
                    colorPanel.adapter.getItems().add(colorPanel.presetColors.size(), customSource);
                    BgTextureManager textureManager = BgTextureManager.getInstance();
                    textureManager.resolveColorSource(null, customSource, v -> colorPanel.panelListener.isColorEnabled());
                } else {
                    ColorSource customSource = new ColorSource(0, i);
                    colorPanel.adapter.getItems().set(colorPanel.presetColors.size(), customSource);
                    BgTextureManager textureManager = BgTextureManager.getInstance();
                    textureManager.resolveColorSource(null, customSource, v -> colorPanel.panelListener.isColorEnabled());

                }
                // The custom slot is at index presetColors.size() in both branches, so that index
                // is selected.
                colorPanel.adapter.selectPosition(colorPanel.presetColors.size());
                colorPanel.adapter.notifyDataSetChanged();
            }
        }
        colorPanel.scrollToSelected();
    }

    /**
     * Seeds the new picker with the selected custom color (type 0), or white when a preset or
     * nothing is selected.
     */
    static void openColorPicker(ColorPanel panel) {
        panel.colorPicker = ColorPickerView2.createAndShow(panel.activity, panel.panelListener.getPickerHeight());
        panel.colorPicker.setListener(new ColorPickerCallback(panel));
        ColorSource selectedSource = panel.adapter.getSelectedItem();
        if (selectedSource != null && selectedSource.getColorType() == 0) {
            panel.colorPicker.setColor(selectedSource.getColor());
        } else {
            panel.colorPicker.setColor(Color.WHITE);
        }
    }

    private void loadColors() {
        SourceManager.getInstance().getColorSources(value -> {
            // A null callback makes deliverColors run the refresh task itself.
            deliverColors(null, value);
        });
    }


    public View getView() {
        return binding.getRootView();
    }


    public void setPanelListener(ColorPanelListener listener) {
        panelListener = listener;
        // Taps do nothing until this is called. Types 2 and 3 start a pick without changing the
        // selection, type 1 selects and reports color 0, and any other type reports its own color.
        adapter.setOnItemClickListener(new ItemClickListener<ColorSource>() {
            @Override
            public void onItemClick(ColorSource colorSource, int index) {
                if (colorSource.getColorType() == 2) {
                    openColorPicker(ColorPanel.this);
                } else if (colorSource.getColorType() == 3) {
                    listener.onPickRequested(true, pickerCallback);
                } else if (colorSource.getColorType() == 1) {
                    adapter.selectPosition(index);
                    listener.onColorSelected(0, true);
                    scrollToSelected();
                } else {
                    adapter.selectPosition(index);
                    listener.onColorSelected(colorSource.getColor(), true);
                    scrollToSelected();
                }
            }
        });
    }

    public void deliverColors(Callback callback, List colors) {
        // Posted even with zero delay, so the refresh runs later on the main thread rather than
        // inside the caller's call.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            ListRefreshTask task = new ListRefreshTask(ColorPanel.this, colors);
            if (callback != null) {
                callback.onCallback(task);
            } else {
                task.run();
            }
        }, 0);
    }

    /**
     * When pickedColors is null, it is only stored and the adapter keeps its old items.
     */
    public void setColors(List pickedColors) {
        this.pickedColors = pickedColors;
        List<ColorSource> setList = new ArrayList<>(presetColors);
        int selectIndex = -1;
        if (pickedColors != null) {
            boolean found = false;
            // With noSelection set, selectIndex stays -1 and no default slot is added, so the list
            // is presets plus picked colors with nothing selected.
            if (!noSelection) {
                selectIndex = 0;
                for (int i = 0; i < presetColors.size(); i++) {
                    // A transparent default selects the type 1 preset (index 2 with the current
                    // presets) and skips the search of picked colors.
                    if (presetColors.get(i).getColorType() == 1 && defaultColor == Color.TRANSPARENT) {
                        // 默认的是透明
                        selectIndex = i;
                        found = true;
                    }
                }
                if (!found) {
                    // 不是透明，需要找颜色列表
                    for (int i = 0; i < pickedColors.size(); i++) {
                        ColorSource source = (ColorSource) pickedColors.get(i);
                        if (defaultColor == source.getColor()) {
                            // Offset by the presets; for example, a default red found at picked
                            // index 1 gives 3 + 1 = 4.
                            selectIndex = setList.size() + i;
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // The default color is not in the list, so it gets its own entry at index
                    // presetColors.size(), the same slot applyColor later reuses.
                    ColorSource defaultSource = new ColorSource(0, defaultColor);
                    selectIndex = setList.size();
                    setList.add(defaultSource);
                }
            }
            setList.addAll(pickedColors);
            adapter.setItems(setList);
            adapter.selectPosition(selectIndex);
            UiUtils.scrollToPosition(binding.rvColors, Math.max(0, selectIndex), false);
        }
    }

    public void scrollToEnd() {
        LinearLayoutManager manager = (LinearLayoutManager) binding.rvColors.getLayoutManager();
        manager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    public void scrollToSelected() {
        int selectPosition = adapter.getSelectedPosition();
        UiUtils.scrollToPosition(binding.rvColors, selectPosition, true);
    }

    public void scrollToStart() {
        LinearLayoutManager manager = (LinearLayoutManager) binding.rvColors.getLayoutManager();
        manager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Answers an external pick: selects the color, reports it as committed, then tells the
     * listener the pick request is over.
     */
    private IntCallback pickerCallback = new IntCallback() {
        @Override
        public void onValue(int i) {
            applyColor(ColorPanel.this, i);
            panelListener.onColorSelected(i, true);
            panelListener.onPickRequested(false, pickerCallback);
        }
    };

    public void setDefaultColor(int color) {
        // noSelection and defaultColor are only read in setColors, so this change shows once the
        // reloaded list is applied.
        noSelection = false;
        defaultColor = color;
        loadColors();
    }

    public void clearSelection() {
        noSelection = true;
        loadColors();
    }

    public interface ColorPanelListener {
        boolean isColorEnabled();

        void onPickRequested(boolean want, IntCallback callback);

        int getPickerHeight();

        /**
         * select is true for a committed choice and false for live previews and picker sessions
         * closed without saving, as the callers here pass it.
         */
        void onColorSelected(int color, boolean select);
    }
}
