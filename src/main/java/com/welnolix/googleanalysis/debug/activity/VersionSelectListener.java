/*
 * Mirrors taps in the version list into the record store: a selected version or event is added,
 * and anything else is removed.
 */
package com.welnolix.googleanalysis.debug.activity;

import com.welnolix.googleanalysis.debug.bean.VersionEvent;
import com.welnolix.googleanalysis.debug.bean.VersionRecord;

import app.analytics.debug.RecordManager;
import app.debug.versionlog.VersionOptionAdapter;

class VersionSelectListener implements VersionOptionAdapter.OptionListener {

    /**
     * The activity argument is not kept.
     */
    VersionSelectListener(EventSelectActivity eventSelectActivity) {
    }

    @Override
    public void onVersionClick(VersionRecord record) {
        // An active version adds its active events; an inactive one removes every event stored
        // under its version.
        if (record.active) {
            RecordManager.getInstance().addEvents(
                    record.getActiveEvents());
        } else {
            RecordManager.getInstance()
                    .removeEventsForVersion(
                            record.version);
        }
    }

    @Override
    public void onEventClick(VersionRecord record, VersionEvent event) {
        // An event is added only if both it and its version are active, so an active event under
        // an inactive version is removed.
        if (record.active && event.active) {
            RecordManager.getInstance().addEvent(event);
        } else {
            RecordManager.getInstance().removeEvent(event);
        }
    }
}
