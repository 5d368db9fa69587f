/*
 * On click, clears every stored event record and then queries the records again, so the browse
 * list shows the emptied result.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

import app.analytics.debug.RecordManager;

class ClearEventsListener implements View.OnClickListener {

    final EventBrowseActivity activity;

    ClearEventsListener(EventBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RecordManager.getInstance().clearRecords();

        EventBrowseActivity.reloadEvents(activity);
    }
}
