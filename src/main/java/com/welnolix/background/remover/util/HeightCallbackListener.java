/*
 * Update listener for an int ValueAnimator. It sets the view's layout height to each animated
 * value, then passes that value to the callback if one was given.
 */
package com.welnolix.background.remover.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.model.impl.Callback;

final class HeightCallbackListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;
    final Callback callback;

    HeightCallbackListener(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with ofInt or this cast fails. UiUtils.animateInt builds it
        // that way.
        int intValue = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = intValue;
        view.setLayoutParams(params);
        if (this.callback != null) {
            this.callback.onCallback(intValue);
        }
    }
}
