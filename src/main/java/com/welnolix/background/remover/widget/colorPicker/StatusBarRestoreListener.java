/*
 * When the slide-in animation ends, sets the status bar to the white status bar color, but only
 * while the activity reference is still set and alive; hide later makes it transparent.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;

class StatusBarRestoreListener extends AnimatorListenerAdapter {
    final ColorPickerView2 pickerView;

    StatusBarRestoreListener(ColorPickerView2 pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        if (pickerView.activityRef != null) {
            if (pickerView.activityRef.get() != null) {
				AppHelper.setStatusBarColor(pickerView.activityRef.get(), R.color.status_bar_color_white);
            }
        }
    }
}
