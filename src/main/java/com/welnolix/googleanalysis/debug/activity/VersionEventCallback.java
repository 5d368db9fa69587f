package com.welnolix.googleanalysis.debug.activity;

import java.util.List;

import app.analytics.debug.ResultCallback;

/**
 * Hops the version-filter results back to the activity's UI thread.
 */
class VersionEventCallback implements ResultCallback {

    final DialogSelectListener outer;

    VersionEventCallback(DialogSelectListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object value) {
        List events = (List) value;
        outer.activity.runOnUiThread(new VersionUpdateRunnable(this, events));
    }
}
