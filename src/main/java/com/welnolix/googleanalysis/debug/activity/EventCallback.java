/*
 * Receives the event record query result, casts it to a list and posts it to the UI thread for the
 * browse adapter.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

import app.analytics.debug.ResultCallback;

class EventCallback implements ResultCallback {

    final EventBrowseActivity activity;

    EventCallback(EventBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object value) {
        List records = (List) value;
        activity.runOnUiThread(new EventUpdateRunnable(this, records));
    }
}
