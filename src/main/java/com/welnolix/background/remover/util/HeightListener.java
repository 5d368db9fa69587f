/*
 * Update listener that drives a view's layout height from an int ValueAnimator, reporting each new
 * height to an optional callback after applying it.
 */
package com.welnolix.background.remover.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.model.impl.Callback;

final class HeightListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;
    final Callback callback;

    HeightListener(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with ofInt or this cast fails. UiUtils.collapseView supplies
        // one through animateInt.
        int intValue = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = intValue;
        view.setLayoutParams(params);
        if (this.callback != null) {
            this.callback.onCallback(intValue);
        }
    }
}
