/*
 * Handles a click on the resolved tab: a click on the tab already selected is ignored; otherwise
 * the tab becomes the only selected one, colors refresh and records are queried with (true, true),
 * as the resolved item listener does.
 */
package com.welnolix.crash.acitivity;

import android.view.View;

import app.crash.CrashRecorder;

class ResolvedTabClickListener implements View.OnClickListener {
    final CrashBrowseActivity activity;

    ResolvedTabClickListener(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.isSelected()) {
            return;
        }
        CrashBrowseActivity.deselectTabs(this.activity);
        view.setSelected(true);
        this.activity.updateTabColors();
        CrashRecorder.getInstance().queryRecords(new ResolvedCallback(this.activity), true, true);
    }
}
