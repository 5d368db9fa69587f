/*
 * Runs on the UI thread and shows the logs through the shared unresolved adapter, only while the
 * ANR unresolved tab is still selected and the result is not null; late results for another tab
 * are dropped.
 */
package com.welnolix.crash.acitivity;

import java.util.List;

class AnrUnresolvedRunnable implements Runnable {
    final AnrUnresolvedCallback callback;
    final List list;

    AnrUnresolvedRunnable(AnrUnresolvedCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        if (callback.activity.anrUnresolvedTab.isSelected() && list != null) {
            callback.activity.unresolvedAdapter.setLogs(list);
            callback.activity.crashList.setAdapter(callback.activity.unresolvedAdapter);
        }
    }
}
