/*
 * Confirms the version filter dialog. It closes the dialog and, if a listener is set, loads
 * records for the chosen versions, passing them through VersionEventCallback.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

import app.analytics.debug.RecordManager;

class DialogConfirmListener implements View.OnClickListener {

    final VersionDialog dialog;

    DialogConfirmListener(VersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        if (dialog.listener != null) {
            // The listener must be a DialogSelectListener, or this cast throws ClassCastException.
            DialogSelectListener selectListener = (DialogSelectListener) dialog.listener;
            RecordManager.getInstance().getVersionRecordsByVersions(dialog.selectedVersions, new VersionEventCallback(selectListener));
        }
    }
}
