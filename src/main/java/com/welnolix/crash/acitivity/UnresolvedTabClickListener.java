/*
 * Handles a click on the unresolved tab: a click on the tab already selected is ignored; otherwise
 * the tab becomes the only selected one, colors refresh and its records are queried again.
 */
package com.welnolix.crash.acitivity;

import android.view.View;

class UnresolvedTabClickListener implements View.OnClickListener {
    final CrashBrowseActivity activity;

    UnresolvedTabClickListener(CrashBrowseActivity activity) {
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
        CrashBrowseActivity.loadUnresolvedLogs(activity);
    }
}
