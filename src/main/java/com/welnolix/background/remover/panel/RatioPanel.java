/*
 * Shows a horizontal list of eight canvas ratios and reports the chosen canvas size through
 * RatioPanelListener. The seven fixed ratios map to sizes whose long side is 2000 px. The Custom
 * entry opens a ResizeDialog, prefilled from the listener's current custom size, which reports the
 * typed width and height. Visibility is tracked in a flag that only setVisible changes.
 */
package com.welnolix.background.remover.panel;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.RatioAdapter;
import com.welnolix.background.remover.adapter.g.ListSpacingItemDecoration;
import com.welnolix.background.remover.binding.PanelEditRatioBinding;
import com.welnolix.background.remover.dialog.ResizeDialog;
import com.welnolix.background.remover.model.RatioModel;
import com.welnolix.background.remover.model.project.material.params.SizeParams;
import com.welnolix.background.remover.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 这个面板用来处理尺寸比例的包装类
 */
public class RatioPanel {
    private boolean shown;
    private ResizeDialog dialog;
    private PanelEditRatioBinding binding;
    private RatioAdapter adapter;
    private Context context;
    private RatioPanelListener listener;

    public RatioPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.shown = false;
        // Inflated with attachToParent true, so the views sit in parent from the start.
        this.binding = PanelEditRatioBinding.inflate(LayoutInflater.from(this.context), parent, true);
        LinearLayoutManager lm = new LinearLayoutManager(this.context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Placeholder callback for the constructor; the real handler is set below with
        // setCallback.
        adapter = new RatioAdapter(NoopRatioCallback.INSTANCE);
        binding.rvRatios.setLayoutManager(lm);
        binding.rvRatios.setAdapter(adapter);
        binding.rvRatios.addItemDecoration(new ListSpacingItemDecoration(DisplayUtils.dpToPx(40),
                DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30)));
        // 数据
        final ArrayList<RatioModel> list = new ArrayList<>();
        // Type numbers 0 to 7 match the list positions. Custom, type 7, must stay last, because
        // the dialog result selects position getItemCount() - 1.
        final RatioModel ratio1_1 = new RatioModel(0, "1:1", R.drawable.selector_ratio_1_1);
        final RatioModel ratio4_5 = new RatioModel(1, "4:5", R.drawable.selector_ratio_4_5);
        final RatioModel ratio9_16 = new RatioModel(2, "9:16", R.drawable.selector_ratio_9_16);
        final RatioModel ratio3_4 = new RatioModel(3, "3:4", R.drawable.selector_ratio_3_4);
        final RatioModel ratio5_4 = new RatioModel(4, "5:4", R.drawable.selector_ratio_5_4);
        final RatioModel ratio16_9 = new RatioModel(5, "16:9", R.drawable.selector_ratio_16_9);
        final RatioModel ratio4_3 = new RatioModel(6, "4:3", R.drawable.selector_ratio_4_3);
        final RatioModel ratioCustom = new RatioModel(7, "Custom", R.drawable.selector_ratio_custom);

        list.add(ratio1_1);
        list.add(ratio4_5);
        list.add(ratio9_16);
        list.add(ratio3_4);
        list.add(ratio5_4);
        list.add(ratio16_9);
        list.add(ratio4_3);
        list.add(ratioCustom);
        adapter.setRatios(list);
        adapter.setCallback(m -> {
            // Type 7 is Custom and goes to the dialog; the other types are converted directly, and
            // the result is dropped when no listener is set.
            if (m.type == 7) {
                showCustomDialog();
            } else {
                RatioPanelListener l = listener;
                if (l != null) {
                    l.onSizeSelected(toSizeParams(m.type));
                }
            }
        });
    }

    /**
     * The long side is always 2000 px and the short side is 2000 times the ratio: 9:16 gives 2000
     * * 9 / 16 = 1125 wide, 4:5 gives 1600 and 3:4 gives 1500. Type 7, or any other value, returns
     * a SizeParams with its default w and h.
     */
    private SizeParams toSizeParams(@RatioModel.RatioType int type) {
        SizeParams params = new SizeParams();
        if (type == 0) {
            params.w = 2000;
            params.h = 2000;
        } else if (type == 1) {
            params.w = 1600;
            params.h = 2000;
        } else if (type == 2) {
            params.w = 1125;
            params.h = 2000;
        } else if (type == 3) {
            params.w = 1500;
            params.h = 2000;
        } else if (type == 4) {
            params.w = 2000;
            params.h = 1600;
        } else if (type == 5) {
            params.w = 2000;
            params.h = 1125;
        } else if (type == 6) {
            params.w = 2000;
            params.h = 1500;
        }
        return params;
    }

    /**
     * 显示自定义面板
     */
    private void showCustomDialog() {
        // The dialog and its result callback are created once and reused on later calls.
        if (dialog == null) {
            dialog = new ResizeDialog(context);
            // 回调
            dialog.setResultCallback(size -> {
                // Marks the Custom entry, the last list item, as selected before reporting the
                // size.
                adapter.setSelectedIndex(adapter.getItemCount() - 1);
                SizeParams params = new SizeParams(size.width, size.height);
                RatioPanelListener inner = listener;
                if (inner != null) {
                    inner.onSizeSelected(params);
                }
                dialog.dismiss();
            });
        }
        // 更新下最新值
        RatioPanelListener l = this.listener;
        // The initial size is refreshed on every show; without a listener, the dialog keeps
        // whatever values it last had.
        if (l != null) {SizeParams params = l.getCustomSize(); dialog.setInitialSize(params.w, params.h);}
        dialog.show();
    }

    public void dismissDialog() {
        // Only hides the keyboard of a dialog that is showing; the dialog itself stays open.
        Dialog current = this.dialog;
        if (current != null && current.isShowing()) {
            this.dialog.hideKeyboard();
        }
    }

    public boolean isPanelShown() {
        return shown;
    }

    public void setListener(RatioPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Also records the flag read by isPanelShown; INVISIBLE keeps the panel's layout space.
     */
    public void setVisible(boolean visible) {
        binding.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        shown = visible;
    }
    public interface RatioPanelListener {
        /**
         * 尺寸发生变化
         * @param params 尺寸参数
         */
        void onSizeSelected(SizeParams params);

        /**
         * 获取当前的自定义尺寸大小
         * @return 尺寸参数
         */
        SizeParams getCustomSize();
    }
}
