/*
 * Update listener that moves the view vertically to each animated value. It parses the value from
 * its string form, so any numeric animated type works. A null view or a failed parse is ignored
 * without notice.
 */
package com.welnolix.background.remover.util;

import android.animation.ValueAnimator;
import android.view.View;

final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final View view;

    TranslationUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            if (view == null) {
                return;
            }
            view.setTranslationY(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        } catch (Exception e) {
        }
    }
}
