/*
 * Carries the fixed inputs of one resize animation and forwards them, with the animator, to
 * PxCanvasView.applyResizeFrame on each frame. The inputs are start values and deltas for the
 * background's width, height, left and top, the shadow and cover layout params, and a scale ratio.
 */
package com.welnolix.background.remover.widget.canvasview;

import android.animation.ValueAnimator;
import android.view.ViewGroup.MarginLayoutParams;

/**
 * Hands each frame of the resize animation to {@link PxCanvasView#applyResizeFrame}.
 */
class ResizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PxCanvasView view;
    final MarginLayoutParams bgLp;
    final int preW;
    final int dW;
    final int preH;
    final int dH;
    final int preL;
    final int dL;
    final int preT;
    final int dT;
    final MarginLayoutParams shadowLp;
    final MarginLayoutParams coverLp;
    final float scaleRatio;

    ResizeUpdateListener(PxCanvasView view, MarginLayoutParams bgLp, int preW, int dW, int preH,
                         int dH, int preL, int dL, int preT, int dT, MarginLayoutParams shadowLp,
                         MarginLayoutParams coverLp, float scaleRatio) {
        this.view = view;
        this.bgLp = bgLp;
        this.preW = preW;
        this.dW = dW;
        this.preH = preH;
        this.dH = dH;
        this.preL = preL;
        this.dL = dL;
        this.preT = preT;
        this.dT = dT;
        this.shadowLp = shadowLp;
        this.coverLp = coverLp;
        this.scaleRatio = scaleRatio;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Every field is final, so each frame of one animation gets the same start values and
        // deltas; only the animator passed along differs between calls.
        view.applyResizeFrame(bgLp, preW, dW, preH, dH, preL, dL, preT, dT, shadowLp, coverLp,
                scaleRatio, animation);
    }
}
