/*
 * Animator listener whose end callback only calls the adapter's empty default; the dialog argument
 * is not stored.
 */
package com.welnolix.background.remover.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class NoopAnimatorListener extends AnimatorListenerAdapter {
    NoopAnimatorListener(RateDialog rateDialog) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
