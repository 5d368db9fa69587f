/*
 * Handles a click on the ANR unresolved tab: a click on the tab already selected is ignored;
 * otherwise the tab becomes the only selected one, colors refresh, and records are queried with
 * the flags (false, false), as the unresolved item listener does for this tab.
 */
package com.welnolix.crash.acitivity;

import android.view.View;

import app.crash.CrashRecorder;

class AnrUnresolvedTabClickListener implements View.OnClickListener {
    final CrashBrowseActivity activity;

    AnrUnresolvedTabClickListener(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.isSelected()) {
            return;
        }
        CrashBrowseActivity.deselectTabs(activity);
        view.setSelected(true);
        activity.updateTabColors();
        CrashRecorder.getInstance().queryRecords(new AnrUnresolvedCallback(activity), false, false);
    }
}
