/*
 * Touch listener for the message list that hides the soft keyboard on any touch.
 */
package com.welnolix.feedback;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardOnTouchListener implements View.OnTouchListener {
    final FeedbackActivity activity;
    HideKeyboardOnTouchListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FeedbackActivity.hideKeyboard(activity, activity.inputField);
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
        // handles it as usual.
        return false;
    }
}
