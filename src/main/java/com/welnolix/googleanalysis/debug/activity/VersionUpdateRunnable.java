/*
 * Replaces the version list's contents with the filter dialog's result on the UI thread, doing
 * nothing if the select activity has no adapter.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

class VersionUpdateRunnable implements Runnable {

    final VersionEventCallback callback;
    final List events;

    VersionUpdateRunnable(VersionEventCallback callback, List events) {
        this.callback = callback;
        this.events = events;
    }

    @Override
    public void run() {
        if (callback.selectListener.activity.versionAdapter != null) {
            callback.selectListener.activity.versionAdapter.setVersions(events);
        }
    }
}
