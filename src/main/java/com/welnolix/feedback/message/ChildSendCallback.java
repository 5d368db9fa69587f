/*
 * Holds the manager and an inner submit callback; sendMessage hands it to sendKeywords after a
 * keyword-matched user message is sent.
 */
package com.welnolix.feedback.message;

class ChildSendCallback implements TalkCallbacks.ReplyCallback {
    final TalkManager manager;
    final TalkCallbacks.AskSubmitCallback callback;

    ChildSendCallback(TalkManager manager, TalkCallbacks.AskSubmitCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

}
