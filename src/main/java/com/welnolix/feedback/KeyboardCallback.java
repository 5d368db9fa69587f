/*
 * Scrolls the message list to its last item when the keyboard opens, so the newest message stays
 * in view. The reported height and the hide event are not used.
 */
package com.welnolix.feedback;

import com.welnolix.feedback.keyboard.KeyboardVisibilityWatcher;

class KeyboardCallback implements KeyboardVisibilityWatcher.KeyboardVisibilityListener {
    final FeedbackActivity activity;
    KeyboardCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardShown(int height) {
        final int messageCount = activity.messageAdapter.getMessageCount();
        // Skips the scroll when the list is empty.
        if (messageCount > 0) {
            activity.recyclerView.scrollToPosition(activity.messageAdapter.getLastPosition());
        }
    }

    @Override
    public void onKeyboardHidden() {
        //No Op
    }
}
