/*
 * Receives the record query result for the ANR unresolved tab, casts it to a List and posts it to
 * the UI thread for display.
 */
package com.welnolix.crash.acitivity;

import java.util.List;

import app.crash.ResultCallback;

class AnrUnresolvedCallback implements ResultCallback {
    final CrashBrowseActivity activity;

    AnrUnresolvedCallback(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object obj) {
        List list = (List)obj;
        activity.runOnUiThread(new AnrUnresolvedRunnable(this, list));
    }
}
