/*
 * When the intro star animation ends, this hides that view and reveals the dialog's interactive
 * star view, which then takes touches. The swap is skipped if the dialog has no star view yet.
 */
package com.welnolix.background.remover.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

class StarAnimatorListener extends AnimatorListenerAdapter {

    final RateDialog dialog;
    final LottieAnimationView starView;

    StarAnimatorListener(RateDialog dialog, final LottieAnimationView starView) {
        this.dialog = dialog;
        this.starView = starView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (dialog.starAnimation != null) {
            starView.setVisibility(View.INVISIBLE);
            dialog.starAnimation.setVisibility(View.VISIBLE);
        }
    }
}
