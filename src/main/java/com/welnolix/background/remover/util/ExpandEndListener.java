/*
 * End listener for an expand animation. When the flag is set it restores the saved layout height.
 * It posts the end action to the view's message queue, so the action runs after the current
 * callback rather than immediately. Unlike the collapse listener, it leaves the view's visibility
 * alone.
 */
package com.welnolix.background.remover.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class ExpandEndListener extends AnimatorListenerAdapter {
    final boolean expand;
    final View view;
    final int height;
    final Runnable endAction;

    ExpandEndListener(boolean expand, View view, int height, Runnable endAction) {
        this.expand = expand;
        this.view = view;
        this.height = height;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.expand) {
            ViewGroup.LayoutParams params = this.view.getLayoutParams();
            params.height = this.height;
            view.setLayoutParams(params);
        }
        if (this.endAction != null) {
            view.post(this.endAction);
        }
    }
}
