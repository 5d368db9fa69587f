/*
 * End listener for a collapse animation. It hides the view, restores the saved layout height when
 * the flag is set, then runs the end action at once on the same thread.
 */
package com.welnolix.background.remover.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class CollapseEndListener extends AnimatorListenerAdapter {
    final View view;
    final boolean expand;
    final int height;
    final Runnable endAction;

    CollapseEndListener(View view, boolean expand, int height, Runnable endAction) {
        this.view = view;
        this.expand = expand;
        this.height = height;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // GONE is set before the height is restored, so the full height is not laid out on screen.
        this.view.setVisibility(View.GONE);
        if (this.expand) {
            ViewGroup.LayoutParams params = this.view.getLayoutParams();
            // This is the layout height that UiUtils.collapseView read before animating, so the
            // view gets its size back when shown again.
            params.height = this.height;
            view.setLayoutParams(params);
        }
        if (this.endAction != null) {
            this.endAction.run();
        }
    }
}
