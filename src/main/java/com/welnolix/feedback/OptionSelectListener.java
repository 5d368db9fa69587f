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
        // Options are hidden at once to block double selection and restored only on failure.
        activity.messageAdapter.hideQuestionOptions();
        TalkManager.getInstance().sendQuestion(question, new AskSubmitCallback() {
            @Override
            public void onResult(boolean success) {
                // On success the talk flow goes on without this screen; a failure restores the
                // options and shows the input bar.
                if (activity.isClosed() || success) {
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
