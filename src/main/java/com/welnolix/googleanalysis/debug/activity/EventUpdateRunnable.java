/*
 * Runs on the UI thread and replaces the browse adapter's records with the fetched list, doing
 * nothing if the adapter is not set.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

class EventUpdateRunnable implements Runnable {

    final EventCallback callback;
    final List events;

    EventUpdateRunnable(EventCallback callback, List events) {
        this.callback = callback;
        this.events = events;
    }

    @Override
    public void run() {
        if (callback.activity.adapter != null) {
            callback.activity.adapter.setRecords(events);
        }
    }
}
