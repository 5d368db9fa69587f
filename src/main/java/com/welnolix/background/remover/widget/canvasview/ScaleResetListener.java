/*
 * Reacts to the start and end of an animation on behalf of a PxCanvasView. At start it passes
 * false to PxCanvasView.setLayerVisible. At end it re-runs layoutViews and resets the texture
 * view's scale to 1. It then starts a 300 ms animator whose 0-to-1 values go to onAlphaAnimation,
 * and fires the optional callback.
 */
package com.welnolix.background.remover.widget.canvasview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.welnolix.background.remover.model.impl.ICallback;

class ScaleResetListener extends AnimatorListenerAdapter {

    final PxCanvasView canvasView;
    final ICallback callback;

    ScaleResetListener(PxCanvasView canvasView, ICallback callback) {
        this.canvasView = canvasView;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        PxCanvasView.setLayerVisible(this.canvasView, false);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.canvasView.layoutViews();
        // Both axes go back to 1 before the fade-in starts, so the fade runs at unscaled size.
        this.canvasView.textureView.setScaleX(1.0f);
        this.canvasView.textureView.setScaleY(1.0f);
        final PxCanvasView pxCanvasView = this.canvasView;
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                pxCanvasView.onAlphaAnimation(valueAnimator);
            }
        });
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        // The callback may be null. When present, it fires right after the fade-in starts, not
        // when the fade ends.
        if (callback != null) {
            callback.onCallback();
        }
    }
}
