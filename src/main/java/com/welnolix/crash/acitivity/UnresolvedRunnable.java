/*
 * Runs on the UI thread and shows the logs through the unresolved adapter, only while the
 * unresolved tab is still selected and the result is not null; late results for another tab are
 * dropped.
 */
package com.welnolix.crash.acitivity;

import java.util.List;

class UnresolvedRunnable implements Runnable {
    final UnresolvedCallback callback;
    final List list;

    UnresolvedRunnable(UnresolvedCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        if (callback.activity.unresolvedTab.isSelected() && list != null) {
            callback.activity.unresolvedAdapter.setLogs(list);
            callback.activity.crashList.setAdapter(callback.activity.unresolvedAdapter);
        }
    }
}
