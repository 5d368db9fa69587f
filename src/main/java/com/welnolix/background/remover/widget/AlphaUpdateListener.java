/*
 * Applies each animated value of a float ValueAnimator as the owning FloatTip's alpha, which is
 * how that tip fades out.
 */
package com.welnolix.background.remover.widget;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatTip owner;

    AlphaUpdateListener(FloatTip floatTip) {
        owner = floatTip;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.setAlpha((Float) animation.getAnimatedValue());
    }
}
