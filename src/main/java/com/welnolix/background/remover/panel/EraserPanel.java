/*
 * Drives the eraser tool panel: three mode buttons (AI, erase, restore), a reverse button and four
 * sliders for size, opacity, hardness and offset edit a working EraserParams copy, and each change
 * is pushed to an EraserListener. Sliders send previews while dragging and a final update on
 * release, and the mode buttons resend the whole params. Undo, redo and loadParams swap in a
 * cloned mediaInfo and set needReset. A second copy taken at construction lets loadParams(null)
 * return to the starting mediaInfo; with no listener set, changes stay in params only.
 */
package com.welnolix.background.remover.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welnolix.background.remover.binding.PanelEditEraserBinding;
import com.welnolix.background.remover.model.impl.SimpleSeekbarListener;
import com.welnolix.background.remover.model.op.OpBase;
import com.welnolix.background.remover.model.op.material.EraserManualOp;
import com.welnolix.background.remover.model.project.material.params.EraserParams;

/**
 * 橡皮擦面板，有里面的各种参数配置
 */
public class EraserPanel extends BasePanel {
    /**
     * Whether the slider settings view is open; toggleVisibility flips it.
     */
    private boolean settingShown;
    /**
     * True until the eraser button is first selected, which opens the settings automatically that
     * one time.
     */
    private boolean firstTime;
    private PanelEditEraserBinding binding;
    /**
     * Snapshot of the constructor's params, read only by loadParams(null).
     */
    private EraserParams originParams;
    private EraserParams params;
    private EraserListener callback;

    public EraserPanel(Activity a, ViewGroup c, EraserParams ep, PanelListener l) {
        // The base constructor's call to setup returned early because params was still null; setup
        // runs for real here, once both copies exist.
        super(a, c, l);
        this.firstTime = true;
        this.settingShown = false;
        this.params = new EraserParams(ep);
        this.originParams = new EraserParams(ep);
        if (this.params != null) {super.setup();}
    }
    /**
     * Preview update while a slider moves: onUpdate with reset false, then the two preview calls.
     * reverse true, used by size, opacity and hardness, sends onHidePreview(true) then
     * onShowPreview(false); false, used by offset, sends onShowPreview(true) then
     * onHidePreview(false).
     */
    static void applyParams(EraserPanel panel, EraserParams ep, boolean reverse) {
        EraserListener ls = panel.callback;
        if (ls != null) {
            ls.onUpdate(ep, false, true);
            if (reverse) {
                ls.onHidePreview(true, ep);
                ls.onShowPreview(false, ep);
            } else {
                ls.onShowPreview(true, ep);
                ls.onHidePreview(false, ep);
            }
        }
    }
    /**
     * Sent on slider release: the same onUpdate, then both preview calls with false.
     */
    static void applyFinal(EraserPanel panel, EraserParams ep) {
        EraserListener ls = panel.callback;
        if (ls != null) {
            ls.onUpdate(ep, false, true);
            ls.onShowPreview(false, ep);
            ls.onHidePreview(false, ep);
        }
    }
    /**
     * 同步参数到底层资源上去
     */
    private void syncParams(boolean change, boolean reverse) {
        // Sends the full params with reset true; change adds onReset, as the reverse button
        // requests.
        EraserListener ls = this.callback;
        if (ls != null) {
            ls.onUpdate(params, true, reverse);
            if (change) {ls.onReset();}
        }
    }

    private void onAiSelected(View v) {
        // A repeat tap on AI does nothing. AI shares mode 0 with the eraser, hides the settings
        // with INVISIBLE, and asks for onRefresh instead of resending params.
        if (binding.btnAi.isSelected()) return;
        params.mode=0;
        binding.settingView.setVisibility(View.INVISIBLE);
        binding.btnEraser.setSelected(false);
        binding.btnRestore.setSelected(false);
        binding.btnAi.setSelected(true);
        EraserListener ls = this.callback;
        if (ls != null) {ls.onRefresh();}
    }

    private void onEraserSelected(View v) {
        // The first selection of the eraser sends params with reset true and reverse true, and on
        // the very first time also opens the settings; tapping it again while it is selected
        // toggles the settings.
        if (!binding.btnEraser.isSelected()) {
            params.mode=0;
            binding.btnEraser.setSelected(true);
            binding.btnAi.setSelected(false);
            binding.btnRestore.setSelected(false);
            syncParams(false, true);
            if (this.firstTime) {
                toggleVisibility();
                this.firstTime = false;
            }
        } else {
            toggleVisibility();
        }
    }
    private void onRestoreSelected(View v) {
        // Restore sets mode 1; unlike the eraser, it never opens the settings on first selection,
        // and only a second tap toggles them.
        if (!binding.btnRestore.isSelected()) {
            params.mode=1;
            binding.btnRestore.setSelected(true);
            binding.btnAi.setSelected(false);
            binding.btnEraser.setSelected(false);
            syncParams(false, true);
        } else {
            toggleVisibility();
        }
    }

    private void onReverseClick(View v) {
        // Marks params as reversing and sends them with reverse false, followed by onReset.
        params.isReversing=true;
        syncParams(true, false);
    }

    /**
     * The seekbars are refreshed from params on every toggle, whether opening or closing.
     */
    private void toggleVisibility() {
        binding.settingView.setVisibility(settingShown ? View.GONE : View.VISIBLE);
        settingShown = !settingShown;
        binding.sbSize.setProgress(this.params.sizePro);
        binding.sbOpacity.setProgress(this.params.alphaPro);
        binding.sbBlur.setProgress(this.params.hardnessPro);
        binding.sbPoint.setProgress(this.params.offsetPro);
    }

    /**
     * A null argument restores the constructor-time mediaInfo; otherwise the given one is taken
     * through clone(). If clone throws, the error is printed and nothing else changes, not even
     * needReset.
     */
    public void loadParams(EraserParams params) {
        try {
            if (params == null) {
                this.params.mediaInfo = originParams.mediaInfo.clone();
            } else {
                this.params.mediaInfo = params.mediaInfo.clone();
            }
            this.params.setSafe();
            this.params.needReset = true;
            if (this.callback != null) {
                callback.onUpdate(this.params, true, true);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(EraserListener l) {
        this.callback = l;
    }

    public void copyParams(EraserParams p) {
        // Copies values into the working params without notifying the callback.
        params.copyValue(p);
    }
    @Override protected void setup() {
        // params is null only during the base constructor's call, which therefore builds nothing.
        if (params != null) {super.setup();}
    }

    @Override protected void bindListeners() {
        binding.btnAi.setOnClickListener(v -> this.onAiSelected(v));
        binding.btnEraser.setOnClickListener(v -> this.onEraserSelected(v));
        binding.btnRestore.setOnClickListener(v -> this.onRestoreSelected(v));
        binding.btnReverse.setOnClickListener(v -> this.onReverseClick(v));
        binding.sbSize.setOnSeekBarChangeListener(new SimpleSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // setProgress from toggleVisibility also fires this callback with fromUser false;
                // only user drags update params here.
                if (!fromUser) return;
                params.sizePro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch start applies the current progress at once, so a tap without dragging
                // still previews.
                params.sizePro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                params.sizePro = seekBar.getProgress();
                applyFinal(EraserPanel.this, params);
            }
        });
        binding.sbOpacity.setOnSeekBarChangeListener(new SimpleSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (!fromUser) return;
                params.alphaPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                params.alphaPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                params.alphaPro = seekBar.getProgress();
                applyFinal(EraserPanel.this, params);
            }
        });
        binding.sbBlur.setOnSeekBarChangeListener(new SimpleSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (!fromUser) return;
                params.hardnessPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                params.hardnessPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                params.hardnessPro = seekBar.getProgress();
                applyFinal(EraserPanel.this, params);
            }
        });
        binding.sbPoint.setOnSeekBarChangeListener(new SimpleSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (!fromUser) return;
                params.offsetPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                params.offsetPro = seekBar.getProgress();
                applyParams(EraserPanel.this, params, false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                params.offsetPro = seekBar.getProgress();
                applyFinal(EraserPanel.this, params);
            }
        });

    }

    @Override protected View createView() {
        // Inflates directly into container, so the views are attached as soon as setup runs.
        this.binding = PanelEditEraserBinding.inflate(activity.getLayoutInflater(), container, true);
        return this.binding.getRootView();
    }

    @Override
    protected void initState() {
        // Posted to the root so it runs after construction; the callback is still null while setup
        // runs, and this gives the owner a chance to call setCallback first.
        binding.getRootView().post(new Runnable() {
            @Override
            public void run() {
                binding.btnAi.setSelected(true);
                binding.settingView.setVisibility(View.GONE);
                if (callback != null) {callback.onParamsChanged(params);}
            }
        });
    }

    /**
     * Returns the live working object itself, so a caller's changes are seen by the panel.
     */
    public EraserParams getParams() {return params;}

    /**
     * 把当前参数重新通知给回调
     */
    public void refresh() {
        EraserListener ls = callback;
        if (ls != null) {
            ls.onParamsChanged(this.params);
        }
    }
    /**
     * 应用操作中的原始参数
     */
    public void undoParams(OpBase opBase) {
        // Other op types are ignored. This applies the op's original params, while redoParams
        // applies its new params.
        if (opBase instanceof EraserManualOp) {
            // Undo takes oriParams. A clone failure is only printed, and setSafe, needReset and
            // the update still run with the previous mediaInfo.
            EraserManualOp op = (EraserManualOp)opBase;
            try {
                params.mediaInfo = op.oriParams.mediaInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            params.setSafe();
            params.needReset = true;
            EraserListener cb = callback;
            // Sent with reset true and reverse false, whereas loadParams passes reverse true.
            if (cb != null) {cb.onUpdate(params, true, false);}
        }
    }
    /**
     * 应用操作中的新参数
     */
    public void redoParams(OpBase opBase) {
        if (opBase instanceof EraserManualOp) {
            EraserManualOp op = (EraserManualOp)opBase;
            try {
                params.mediaInfo = op.newParams.mediaInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            params.setSafe();
            params.needReset = true;
            EraserListener cb = callback;
            if (cb != null) {cb.onUpdate(params, true, false);}
        }
    }
    /**
     * 橡皮擦面板的回调
     */
    public interface EraserListener {
        /**
         * 更新参数
         */
        void onUpdate(EraserParams p, boolean reset, boolean reverse);

        /**
         * state is true while a slider previews and false on release; applyParams shows how the
         * pair is ordered.
         */
        void onShowPreview(boolean state, EraserParams p);

        void onHidePreview(boolean state, EraserParams p);

        void onReset();

        void onRefresh();

        void onParamsChanged(EraserParams p);
    }
}
