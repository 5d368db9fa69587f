/*
 * Takes the sorted version records from the first load, casts them to a list and posts them to the
 * UI thread for the version adapter.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

import app.analytics.debug.ResultCallback;

class SelectEventCallback implements ResultCallback {

    final EventSelectActivity activity;

    SelectEventCallback(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object value) {
        List events = (List) value;
        activity.runOnUiThread(new SelectUpdateRunnable(this, events));
    }
}
