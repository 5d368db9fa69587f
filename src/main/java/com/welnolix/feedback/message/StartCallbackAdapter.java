/*
 * Start callback that sendMessage's owner hands to MessageManager.start, holding the manager.
 */
package com.welnolix.feedback.message;

class StartCallbackAdapter implements TalkCallbacks.StartCallback {
    final TalkManager manager;

    StartCallbackAdapter(TalkManager manager) {
        this.manager = manager;
    }

}
