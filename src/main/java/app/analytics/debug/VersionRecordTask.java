/*
 * Queued on RecordManager's worker thread to add one event name to the record for its version,
 * creating that record if needed, then request a throttled save.
 */
package app.analytics.debug;

import android.util.Log;

class VersionRecordTask implements Runnable {
    final RecordManager manager;
    final String version;
    final String event;

    VersionRecordTask(RecordManager manager, String version, String event) {
        this.manager = manager;
        this.version = version;
        this.event = event;
    }

    @Override
    public void run() {
        RecordManager.findOrCreateVersionRecord(manager, version)
                .addEvent(event);
        if (RecordManager.shouldFlush(manager)) {
            manager.flush();
        }
        Log.e("d", "run: version record --> " + event + " " + version);
    }
}
