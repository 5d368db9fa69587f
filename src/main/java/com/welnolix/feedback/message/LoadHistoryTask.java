/*
 * Runs on the work thread: reads every stored Message ordered by msgid and hands the list to the
 * listener, if one is set.
 */
package com.welnolix.feedback.message;

import java.util.List;

import org.litepal.crud.DataSupport;

class LoadHistoryTask implements Runnable {

    final TalkManager manager;

    LoadHistoryTask(TalkManager manager) {
        this.manager = manager;
    }

    public void run() {
        // The database read happens even when no listener is set; only the hand-off is skipped.
        List<Message> textMessageList = DataSupport.order("msgid").find(Message.class);
        if (this.manager.listener == null) return;
        this.manager.listener.onHistoryLoaded(textMessageList);
    }
}
