/*
 * Base class for edit panels. The constructor runs setup, which builds the root through
 * createView, makes the root swallow taps, and then calls initState and bindListeners in that
 * order, so subclass views must exist before state and listeners touch them. show makes the panel
 * appear once, by a height expansion, a fade-in or directly. When an animation is used,
 * FlushRunnable runs the queued pendingActions.
 */
package com.welnolix.background.remover.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 面板基类
 */
public abstract class BasePanel {
    /**
     * 面板显示时的动画类型
     * 1-高度展开动画
     * 2-渐显动画
     * 其他-没有动画
     */
    protected int animationType = 1;
    protected boolean animateEnabled = true;
    protected Activity activity;
    protected ViewGroup container;
    protected View root;
    protected PanelListener listener;
    protected boolean shown;// 面板是否已显示

    /**
     * 动画完成之后需要执行的事件
     */
    protected List<Runnable> pendingActions;
    protected List<Runnable> hiddenActions;

    /**
     * The constructor calls the overridable setup, so subclass fields are still unset the first
     * time createView, initState and bindListeners run.
     */
    public BasePanel(Activity a, ViewGroup c, PanelListener l) {
        this.activity = a;
        this.container = c;
        this.listener = l;
        setup();
    }

    protected void setup() {
        this.pendingActions = new ArrayList<>();
        this.hiddenActions = new ArrayList<>();
        this.root = createView();
        if (root != null) {
            root.setOnClickListener(NoopClickListener.INSTANCE);
        }
        // 每个panel都需要初始化状态，根据状态来初始化视图组件
        initState();
        // 最后绑定各控件的事件
        bindListeners();
    }

    /**
     * Runs queued actions in insertion order, then empties the list; an action added during the
     * loop still runs, because size() is read on each pass.
     */
    public void flushPending() {
        if (!pendingActions.isEmpty()) {
            for (int i = 0; i < pendingActions.size(); ++i) {pendingActions.get(i).run();}
            pendingActions.clear();
        }
    }

    /**
     * Does nothing once shown is true. Without animation the root is simply made visible and
     * pending actions stay queued. With animationType 1 or 2 they are handed to the animation, and
     * any other type runs them at once.
     */
    public void show(boolean animate) {
        if (!shown) {
            if (animate) {
                FlushRunnable r=new FlushRunnable(this);
                if (this.animationType==1) {
                    this.animate(true, r);
                } else  if (this.animationType==2){// 渐显动画
                    UiUtils.fadeIn(root, r);
                } else {
                    r.run();
                }
            } else {
                root.setVisibility(View.VISIBLE);
            }
            shown = true;
            // 监听不能为空，并且必须是 PanelListenerBase
            PanelListenerBase l = (PanelListenerBase) listener;
            if (l == null) {
                throw new NullPointerException();
            }
        }
    }
    protected abstract void initState();
    protected abstract View createView();
    protected abstract void bindListeners();
    /**
     * Opening grows the root's height from 0 to 210 dp and closing shrinks it back; act is passed
     * to UiUtils together with the height change.
     */
    protected void animate(boolean open, Runnable act) {
        if (open) {
            UiUtils.expandView(root, 0, DisplayUtils2.dpToPx(210), false, act);
        } else {
            UiUtils.collapseView(root, DisplayUtils2.dpToPx(210), 0, false, act);
        }
    }
    /**
     * 面板的外部回调
     */
    public interface PanelListener {}

    public abstract static class PanelListenerBase implements PanelListener {}
}
