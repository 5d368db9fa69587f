/*
 * Runs on the UI thread and shows the logs through the resolved adapter, only while the resolved
 * tab is still selected and the result is not null; late results for another tab are dropped.
 */
package com.welnolix.crash.acitivity;

import java.util.List;

class ResolvedRunnable implements Runnable {
    final ResolvedCallback callback;
    final List list;

    ResolvedRunnable(ResolvedCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        if (callback.activity.resolvedTab.isSelected() && list != null) {
            callback.activity.resolvedAdapter.setLogs(list);
            callback.activity.crashList.setAdapter(callback.activity.resolvedAdapter);
        }
    }
}
