package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

/**
 * Shows the version-filter results on the UI thread, reached through the dialog listener's
 * activity.
 */
class VersionUpdateRunnable implements Runnable {

    final VersionEventCallback outer;
    final List events;

    VersionUpdateRunnable(VersionEventCallback outer, List events) {
        this.outer = outer;
        this.events = events;
    }

    @Override
    public void run() {
        if (outer.outer.activity.versionAdapter != null) {
            outer.outer.activity.versionAdapter.setVersions(events);
        }
    }
}
