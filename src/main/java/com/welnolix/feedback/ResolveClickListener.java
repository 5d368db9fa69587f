/*
 * Handles the yes/no answer on the ask row. It records the ask message id as resolved or
 * unresolved in TalkManager, adds the matching local text message, and then removes the ask row
 * from the adapter.
 */
package com.welnolix.feedback;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.TalkManager;
import com.welnolix.feedback.message.holder.MessageAskHolder;

class ResolveClickListener implements MessageAskHolder.AskClickListener {
    final FeedbackActivity activity;

    ResolveClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(boolean isResolved) {
        // The id is read before removeAskMessage runs at the end of this method.
        long msgId = activity.messageAdapter.getAskMsgId();
        if (isResolved) {
            TalkManager.getInstance().markResolved(msgId);
            TalkManager.getInstance().addLocalMessage(activity.getString(R.string.feedback_resolved));
        } else {
            TalkManager.getInstance().markUnresolved(msgId);
            TalkManager.getInstance().addLocalMessage(activity.getString(R.string.feedback_unresolve));
        }
        activity.messageAdapter.removeAskMessage();
    }
}
