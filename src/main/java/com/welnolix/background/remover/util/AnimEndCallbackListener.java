/*
 * Animator listener that hands Boolean.TRUE to the callback, if there is one, when an animation
 * ends. Android also calls onAnimationEnd after a cancel.
 */
package com.welnolix.background.remover.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welnolix.background.remover.model.impl.Callback;

final class AnimEndCallbackListener extends AnimatorListenerAdapter {
    final Callback callback;

    AnimEndCallbackListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (callback != null) {
            callback.onCallback(Boolean.TRUE);
        }
    }
}
