package com.welnolix.feedback;

import android.view.View;

import com.welnolix.feedback.http.response.AppQuestion;
import com.welnolix.feedback.message.TalkManager;
import com.welnolix.feedback.message.adapter.OptionQuestionAdapter;
import com.welnolix.feedback.message.TalkCallbacks.AskSubmitCallback;

class OptionSelectListener implements OptionQuestionAdapter.OptionClickListener {
    final FeedbackActivity activity;

    OptionSelectListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(AppQuestion question) {
        // Options are hidden at once to block double selection; once the send finishes they
        // come back showing the picked one.
        activity.messageAdapter.hideQuestionOptions();
        TalkManager.getInstance().sendQuestion(question, new AskSubmitCallback() {
            @Override
            public void onResult(boolean fail) {
                // A failure is shown by the talk listener's network tip; either way the picked
                // option comes back and the input bar opens for the user's own words.
                if (activity.isClosed()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.messageAdapter.showQuestionOptions(question);
                        activity.inputBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
