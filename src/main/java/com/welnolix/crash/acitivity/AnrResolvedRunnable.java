/*
 * Runs on the UI thread and shows the logs through the shared resolved adapter, only while the ANR
 * resolved tab is still selected and the result is not null; results for a tab already left are
 * dropped.
 */
package com.welnolix.crash.acitivity;

import java.util.List;

class AnrResolvedRunnable implements Runnable {
    final AnrResolvedCallback callback;
    final List list;

    AnrResolvedRunnable(AnrResolvedCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        if (callback.activity.anrResolvedTab.isSelected() && list != null) {
            callback.activity.resolvedAdapter.setLogs(list);
            callback.activity.crashList.setAdapter(callback.activity.resolvedAdapter);
        }
    }
}
