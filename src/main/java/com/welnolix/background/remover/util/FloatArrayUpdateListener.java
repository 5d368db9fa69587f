/*
 * Update listener that gathers one float per list entry from a ValueAnimator whose property
 * holders are named "0", "1" and so on, and passes the array to the callback on every frame.
 */
package com.welnolix.background.remover.util;

import android.animation.ValueAnimator;

import com.welnolix.background.remover.model.impl.Callback;

import java.util.List;

final class FloatArrayUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final Callback callback;
    final List list;


    FloatArrayUpdateListener(Callback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (callback != null) {
            float[] value = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Name i must match the holder name used to build the animator, as
                // UiUtils.animatePoints does with String.valueOf(i). Only the list's size is used
                // here.
                value[i] = (float) valueAnimator.getAnimatedValue(String.valueOf(i));
            }
            callback.onCallback(value);
        }
    }
}
