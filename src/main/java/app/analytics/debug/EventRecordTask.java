/*
 * Queued on RecordManager's worker thread when event recording is on, it appends one timestamped
 * record, sends the event name to the floating display and requests a save at most every ten
 * seconds.
 */
package app.analytics.debug;

import android.util.Log;

import com.welnolix.googleanalysis.debug.bean.EventRecord;

class EventRecordTask implements Runnable {
    final RecordManager manager;
    final String version;
    final String event;

    EventRecordTask(RecordManager manager, String version, String event) {
        this.manager = manager;
        this.version = version;
        this.event = event;
    }

    @Override
    public void run() {
        // Tracked events are always recorded; any other event only the first time it is seen.
        if (!RecordManager.hasEvent(manager, version, event) && RecordManager.checkAndMarkSeen(manager, event)) {
            return;
        }
        EventRecord eventRecord = new EventRecord();
        eventRecord.event = event;
        eventRecord.version = version;
        eventRecord.recordTime = System.currentTimeMillis();
        manager.eventRecords.add(eventRecord);
        manager.showFloatDisplay(event);
        // The throttle mark is shared with VersionRecordTask, so a save requested by either one
        // restarts the window for both.
        if (RecordManager.shouldFlush(manager)) {
            manager.flush();
        }
        Log.e("d", "run: event record --> " + event + " " + version);
    }
}
