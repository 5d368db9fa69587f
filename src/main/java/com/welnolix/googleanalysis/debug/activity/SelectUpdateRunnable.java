/*
 * Fills the version adapter with the initially loaded version list on the UI thread; without an
 * adapter it returns and the list is dropped.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

class SelectUpdateRunnable implements Runnable {

    final SelectEventCallback callback;
    final List events;

    SelectUpdateRunnable(SelectEventCallback callback, List events) {
        this.callback = callback;
        this.events = events;
    }

    @Override
    public void run() {
        if (callback.activity.versionAdapter == null) {
            return;
        }

        callback.activity.versionAdapter.setVersions(events);
    }
}
