/*
 * Copies the live replyIndex into the QuestionState and saves it on the work thread; does nothing
 * while there is no state.
 */
package com.welnolix.feedback.message;

class SaveStateTask implements Runnable {
    final TalkManager manager;

    SaveStateTask(TalkManager manager) {
        this.manager = manager;
    }

    public void run() {
        if (manager.questionState != null) {
            manager.questionState.setLastReplyIndex(manager.replyIndex);
            manager.questionState.save();
        }
    }
}
