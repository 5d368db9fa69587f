/*
 * Dialog listener that holds the select activity, so confirmed filter results can reach its
 * version list.
 */
package com.welnolix.googleanalysis.debug.activity;

class DialogSelectListener implements VersionDialog.Listener {

    final EventSelectActivity activity;

    DialogSelectListener(EventSelectActivity activity) {
        this.activity = activity;
    }
}
