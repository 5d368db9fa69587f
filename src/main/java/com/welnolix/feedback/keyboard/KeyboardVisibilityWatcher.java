/*
 * Detects the soft keyboard opening and closing. On every global layout pass of a view's tree, it
 * measures how much of the root view's height lies outside the window's visible display frame. The
 * constructor registers the watcher with the tree observer, so callbacks start at once.
 * keyboardShown holds the last reported state, so each listener callback fires only when that
 * state flips.
 */
package com.welnolix.feedback.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private KeyboardVisibilityListener listener;
    private final View view;

    public boolean keyboardShown;

    public KeyboardVisibilityWatcher(View activeView, KeyboardVisibilityListener listener) {
        this.listener = listener;
        this.view = activeView;
        keyboardShown = false;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();

        // Root height minus visible frame height, e.g. 1920 - 1100 = 820 pixels hidden.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // A gap of exactly 200 matches neither branch, so the state stays unchanged. With a null
        // listener, keyboardShown still tracks the state.
        if (!keyboardShown && keypadHeight > 200) {
            // keyboard is opened
            keyboardShown = true;
            if (listener != null) {
                listener.onKeyboardShown(keypadHeight);
            }
        } else if (keyboardShown && keypadHeight < 200) {
            // keyboard is closed
            keyboardShown = false;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardVisibilityListener {
        /**
         * @param height height hidden by the keyboard
         */
        void onKeyboardShown(int height);

        /**
         * keyboard is now hidden
         */
        void onKeyboardHidden();
    }
}
