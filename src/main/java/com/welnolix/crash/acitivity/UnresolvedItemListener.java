/*
 * Handles actions on rows of the shared unresolved adapter. After a resolve change it reloads
 * whichever of the unresolved or ANR unresolved tabs is showing, then flushes the recorder. On a
 * click it shows the log in the activity's single detail dialog, creating that dialog on first
 * use.
 */
package com.welnolix.crash.acitivity;

import app.crash.CrashRecorder;
import app.crash.ui.CrashLogAdapter;

import com.welnolix.crash.bean.CrashLog;

class UnresolvedItemListener implements CrashLogAdapter.ItemActionListener {
    final CrashBrowseActivity activity;

    UnresolvedItemListener(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolveChanged(int position, CrashLog log) {
        if (activity.unresolvedTab.isSelected()) {
            CrashBrowseActivity.loadUnresolvedLogs(activity);
        } else if (activity.anrUnresolvedTab.isSelected()) {
            CrashRecorder.getInstance().queryRecords(new AnrUnresolvedCallback(activity), false, false);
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
