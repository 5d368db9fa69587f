/*
 * Handles pull-to-refresh by asking TalkManager for the page older than the adapter's oldest
 * message id.
 */
package com.welnolix.feedback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnolix.feedback.message.TalkManager;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final FeedbackActivity activity;
    RefreshListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Ignores repeated pulls until onHistoryPage clears the flag.
        if (activity.loadingMore) {
            return;
        }
        // The flag is set before the request. onHistoryPage clears it and stops the spinner.
        activity.loadingMore = true;
        TalkManager.getInstance().loadMessages(activity.messageAdapter.getOldestMsgId());
    }
}
