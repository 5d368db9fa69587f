package com.welnolix.feedback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnolix.feedback.message.TalkManager;

class RefreshListener implements SwipeRefreshLayout.g_2 {
    final FeedbackActivity activity;
    RefreshListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Ignores repeated pulls until onHistoryLoaded clears the flag.
        if (activity.loadingMore) {
            return;
        }
        activity.loadingMore = true;
        // Asks for messages older than the oldest one shown.
        TalkManager.getInstance().loadMessages(activity.messageAdapter.getOldestMsgId());
    }
}
