/*
 * Receives the records for the versions chosen in the filter dialog and posts them as a list to
 * the UI thread for the select activity's version list.
 */
package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

import app.analytics.debug.ResultCallback;

class VersionEventCallback implements ResultCallback {

    final DialogSelectListener selectListener;

    VersionEventCallback(DialogSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onResult(Object value) {
        List events = (List) value;
        selectListener.activity.runOnUiThread(new VersionUpdateRunnable(this, events));
    }
}
