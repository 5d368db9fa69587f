package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

/**
 * Applies the sorted version list on the UI thread once the adapter exists.
 */
class SelectUpdateRunnable implements Runnable {

    final SelectEventCallback outer;
    final List events;

    SelectUpdateRunnable(SelectEventCallback outer, List events) {
        this.outer = outer;
        this.events = events;
    }

    @Override
    public void run() {
        if (outer.activity.versionAdapter == null) {
            return;
        }

        outer.activity.versionAdapter.setVersions(events);
    }
}
