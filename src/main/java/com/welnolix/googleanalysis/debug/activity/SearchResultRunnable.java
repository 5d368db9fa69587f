/*
 * Replaces the version list's contents with the search matches on the UI thread, skipping the
 * update when the adapter has not been created.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

class SearchResultRunnable implements Runnable {

    final SearchClickListener listener;
    final List events;

    SearchResultRunnable(SearchClickListener listener, List events) {
        this.listener = listener;
        this.events = events;
    }

    @Override
    public void run() {
        if (listener.activity.versionAdapter != null) {
            listener.activity.versionAdapter.setVersions(events);
        }
    }
}
