/*
 * Completion handler for one user message: records its id as the bout's newest, tells the listener
 * about failure or success only when notifyListener is set, then passes the result on to an
 * optional chained callback.
 */
package com.welnolix.feedback.message;

class SendCallback implements TalkCallbacks.AskSubmitCallback {
    final TalkManager manager;
    final Message message;
    final boolean notifyListener;
    final TalkCallbacks.AskSubmitCallback callback;

    SendCallback(TalkManager manager, Message message, boolean notifyListener, TalkCallbacks.AskSubmitCallback callback) {
        this.manager = manager;
        this.message = message;
        this.notifyListener = notifyListener;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean fail) {
        // The id is recorded whatever the result, so a later resolve timeout points at this
        // message even after a failed send.
        if (manager.questionState != null) {
            manager.questionState.setBoutNewestMessageId(this.message.getMsgId());
        }

        if (manager.listener != null && notifyListener) {
            if (fail) {
                manager.listener.onFailed();
            } else {
                manager.listener.onMessageSent(message);
            }
        }

        if (callback != null) {
            callback.onResult(fail);
        }
    }
}
