/*
 * Send button handler that passes the trimmed input text to TalkManager and then hides the
 * keyboard.
 */
package com.welnolix.feedback;

import android.view.View;

import com.welnolix.feedback.message.TalkManager;

class SendClickListener implements View.OnClickListener {
    final FeedbackActivity activity;
    SendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String inputText = activity.inputField.getText().toString().trim();
        // The field is cleared even when the text is blank, so input of only spaces is dropped
        // without being sent.
        activity.inputField.setText("");
        if (inputText.length() <= 0) {
            return;
        }

        TalkManager.getInstance().sendMessage(inputText, true, null);
        FeedbackActivity.hideKeyboard(activity, activity.inputField);
    }
}
