/*
 * Sets the FloatTip to GONE when its fade animation ends, so the fully transparent tip also leaves
 * layout and touch handling.
 */
package com.welnolix.background.remover.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {
    final FloatTip owner;

    HideOnEndListener(FloatTip floatTip) {
        super();
        owner = floatTip;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.setVisibility(View.GONE);
    }
}
