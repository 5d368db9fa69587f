package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

/**
 * Shows the search results on the UI thread unless the adapter is missing.
 */
class SearchResultRunnable implements Runnable {

    final SearchClickListener outer;
    final List events;

    SearchResultRunnable(SearchClickListener outer, List events) {
        this.outer = outer;
        this.events = events;
    }

    @Override
    public void run() {
        if (outer.activity.versionAdapter != null) {
            outer.activity.versionAdapter.setVersions(events);
        }
    }
}
