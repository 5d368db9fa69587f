/*
 * Handles the back button: it hides the soft keyboard for the input field, then runs the
 * activity's normal back navigation.
 */
package com.welnolix.feedback;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    BackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FeedbackActivity.hideKeyboard(activity, activity.inputField);
        activity.onBackPressed();
    }
}
