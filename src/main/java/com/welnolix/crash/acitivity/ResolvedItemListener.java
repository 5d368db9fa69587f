/*
 * Handles actions on rows of the shared resolved adapter. After a resolve change it reloads
 * whichever of the resolved or ANR resolved tabs is showing, then flushes the recorder. On a click
 * it shows the log in the activity's single detail dialog, creating that dialog on first use.
 */
package com.welnolix.crash.acitivity;

import app.crash.CrashRecorder;
import app.crash.ui.CrashLogAdapter;

import com.welnolix.crash.bean.CrashLog;

class ResolvedItemListener implements CrashLogAdapter.ItemActionListener {
    final CrashBrowseActivity activity;

    ResolvedItemListener(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolveChanged(int position, CrashLog log) {
        if (activity.resolvedTab.isSelected()) {
            CrashRecorder.getInstance().queryRecords(new ResolvedCallback(activity), true, true);
        } else if (activity.anrResolvedTab.isSelected()) {
            CrashBrowseActivity.loadAnrResolvedLogs(activity);
        }

        CrashRecorder.getInstance().flush();
    }

    @Override
    public void onItemClick(int position, CrashLog log) {
        if (activity.detailDialog == null) {
            activity.detailDialog = new CrashLogDialog(activity);
        }

        CrashLogDialog dialog = activity.detailDialog.setCrashLog(log);
        dialog.show();
    }
}
