/*
 * Keeps debug analytics state in memory and in two JSON files under the app's files directory: a
 * log of individual event occurrences, and per-version records that collect event names. init
 * loads both files and must run first, or recording, adding and removing tracked events return
 * early. Callers queue tasks on one worker thread; recording tasks append to the lists and request
 * a save at most every ten seconds, and query methods read or sort the same lists on that thread
 * and hand results to a ResultCallback. A floating display is driven by broadcasts when enabled.
 */
package app.analytics.debug;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.googleanalysis.debug.bean.EventRecord;
import com.welnolix.googleanalysis.debug.bean.VersionEvent;
import com.welnolix.googleanalysis.debug.bean.VersionRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.welnolix.background.remover.util.FileUtils;
import com.common.utils.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

public class RecordManager {

    /**
     * Flat log of every recorded event occurrence in arrival order, appended by EventRecordTask;
     * null until init.
     */
    List<EventRecord> eventRecords;

    /**
     * One entry per version string, each accumulating event names; null until init, which fills it
     * from disk.
     */
    private List<VersionRecord> versionRecords;

    /**
     * Events currently tracked, filled by addEvent; hasEvent checks it so tracked events skip the
     * seen-once filter. Created empty by init and never saved to disk.
     */
    private List<VersionEvent> versionEvents;

    /**
     * Event names already recorded once in this process, keyed by name only, so the same name
     * under another version counts as seen; reset to empty by init.
     */
    private Map<String, Boolean> seenKeys;

    /**
     * A single worker thread serializes every queued task. That is what keeps the unsynchronized
     * lists consistent. It is made with the manager, so the screens' queries also run when
     * recording was never started.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Time of the last save request in milliseconds; starting at zero makes the first shouldFlush
     * call return true. Read and written only by tasks on the worker thread.
     */
    private long lastFlushTime;

    /**
     * Read on the caller's thread in recordOldVersion, hence volatile; it gates the
     * EventRecordTask but not the VersionRecordTask.
     */
    private volatile boolean eventRecordingEnabled = false;


    /**
     * Checked by callers outside the worker thread; volatile so the value set by init on one
     * thread is seen on others.
     */
    private volatile boolean initialized = false;

    /**
     * While false, showFloatDisplay sends nothing.
     */
    private volatile boolean floatWindowEnabled = false;


    private RecordManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static final class SingletonHolder {
        public static RecordManager instance = new RecordManager();
    }

    public static RecordManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns an empty list when the file is missing or cannot be read or parsed, so a damaged
     * file starts a fresh log; the file itself stays until the next save overwrites it.
     */
    private List<EventRecord> loadEventRecords() {
        LinkedList<EventRecord> eventRecords;
        try {
            File file = new File(androidx.core.app.AppHelper.context.getFilesDir(), "debug_event_record.json");
            if (!file.exists()) {
                return new LinkedList<>();
            }
            eventRecords = JsonUtils.fromJson(FileUtils.readString(file.getPath()), new TypeReference<LinkedList<EventRecord>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            eventRecords = new LinkedList<>();
        }
        return eventRecords;
    }

    /**
     * Same fallback as loadEventRecords: a missing or unreadable file yields an empty list.
     */
    private List<VersionRecord> loadVersionRecords() {
        LinkedList<VersionRecord> versionRecords;
        try {
            File file = new File(androidx.core.app.AppHelper.context.getFilesDir(), "debug_version_record.json");
            if (!file.exists()) {
                return new LinkedList<>();
            }
            versionRecords = JsonUtils.fromJson(FileUtils.readString(file.getPath()), new TypeReference<LinkedList<VersionRecord>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            versionRecords = new LinkedList<>();
        }
        return versionRecords;
    }

    /**
     * The version label is fixed, so every call files its event under the same key. The version
     * task is queued before the event task and the single thread runs them in that order; the
     * event task also needs event recording switched on. Empty event names and calls before init
     * are dropped.
     */
    public void recordOldVersion(String eventName) {
        String oldVersion = "old_version";
        if (initialized && !TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(eventName)) {
            executor.execute(new VersionRecordTask(this, oldVersion, eventName));
        }
        if (initialized && eventRecordingEnabled && !TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(eventName)) {
            executor.execute(new EventRecordTask(this, oldVersion, eventName));
        }
    }

    /**
     * The clearing broadcast must go out before the flag drops, because showFloatDisplay sends
     * nothing once it is false.
     */
    public void setFloatWindowEnabled(boolean enabled) {
        if (!enabled) {
            showFloatDisplay("");
        }
        this.floatWindowEnabled = enabled;
    }

    /**
     * Removes only the first tracked event for which equalsObj holds; the removal happens later on
     * the worker thread, not before this returns.
     */
    public synchronized void removeEvent(final VersionEvent curEvent) {
        if (curEvent == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<VersionEvent> iterator = versionEvents.iterator();
                while (iterator.hasNext()) {
                    VersionEvent event = iterator.next();
                    if (curEvent.equalsObj(event)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Removes every tracked event whose version equals the argument, on the worker thread.
     */
    public synchronized void removeEventsForVersion(final String version) {
        if (version == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<VersionEvent> iterator = versionEvents.iterator();
                while (iterator.hasNext()) {
                    VersionEvent event = iterator.next();
                    if (version.equals(event.version)) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Activates the events of the record at index zero, which is the newest version only after a
     * sort such as getSortedVersionRecords has reordered the list in place. The callback is held
     * weakly, so if it is collected before the task runs no result is delivered; otherwise it gets
     * true on the worker thread, even when there was nothing to activate.
     */
    public void activateLatestEvents(ResultCallback callback) {
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null && versionRecords.size() > 0) {
                    VersionRecord lastRecord = versionRecords.get(0);
                    if (lastRecord.eventList != null) {
                        lastRecord.activeEvents(true);
                        // addEvents queues further tasks, so these events join versionEvents only
                        // after the callback below has fired.
                        SingletonHolder.instance.addEvents(versionRecords.get(0).eventList);
                    }
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    /**
     * Adds the event unless an equalsObj match is already tracked, which keeps versionEvents free
     * of duplicates; the check runs on the worker thread, so it sees additions queued earlier.
     */
    public synchronized void addEvent(final VersionEvent curEvent) {
        if (curEvent == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (VersionEvent event : versionEvents) {
                    if (event.equalsObj(curEvent)) {
                        return;
                    }
                }
                versionEvents.add(curEvent);
            }
        });
    }

    public synchronized void addEvents(final List<VersionEvent> events) {
        if (events == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each addEvent call queues its own task, so the events are added one task each,
                // after this one, in list order.
                for (VersionEvent event : events) {
                    addEvent(event);
                }
            }
        });
    }

    /**
     * Called from DebugRecorder.setEnabled(true); later calls return at once, so the files are
     * read once per process.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before loading, so a concurrent caller that sees it may queue a task
        // before the lists exist.
        initialized = true;
        // Both JSON files are read synchronously on the calling thread, not on the worker.
        versionRecords = loadVersionRecords();
        eventRecords = loadEventRecords();
        // Seen markers and tracked events start empty in each process; only the two record lists
        // come from disk.
        seenKeys = new LinkedHashMap<>();
        versionEvents = new LinkedList<>();
    }

    /**
     * True when versionEvents holds an entry with both the same version and the same event name.
     */
    static boolean hasEvent(RecordManager manager, String version, String event) {
        synchronized (manager) {
            for (VersionEvent versionEvent : manager.versionEvents) {
                if (version.equals(versionEvent.version) && event.equals(versionEvent.event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the name was marked before; otherwise marks it and returns false, so the
     * first occurrence is recorded and later ones are skipped. Before init the map is null and
     * every event counts as unseen. Example: the first call with "open" returns false, the second
     * returns true.
     */
    static boolean checkAndMarkSeen(RecordManager manager, String event) {
        synchronized (manager) {
            if (manager.seenKeys == null) {
                return false;
            }
            if (manager.seenKeys.get(event) != null) {
                return true;
            }
            manager.seenKeys.put(event, Boolean.TRUE);
            return false;
        }
    }

    /**
     * Linear search by exact version; a record with an empty version never matches, and a miss
     * appends a new record at the end, where it stays until the next save writes it out.
     */
    static VersionRecord findOrCreateVersionRecord(RecordManager manager, String version) {
        for (VersionRecord record : manager.versionRecords) {
            if (!TextUtils.isEmpty(record.version) && record.version.equals(version)) {
                return record;
            }
        }
        VersionRecord record = new VersionRecord();
        record.version = version;
        manager.versionRecords.add(record);
        return record;
    }

    /**
     * Example: with the last save at 5000 ms, a call at 14000 returns false, while one at 15001
     * returns true and moves the mark to 15001.
     */
    static boolean shouldFlush(RecordManager manager) {
        long now = System.currentTimeMillis();
        if (now - manager.lastFlushTime > 10000) {
            manager.lastFlushTime = now;
            return true;
        }
        return false;
    }

    /**
     * Queues the save behind any task already waiting, so the files reflect every change queued
     * before it; both files are rewritten in full.
     */
    public void flush() {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("d", "run: flush version record --> " + saveVersionRecords(RecordManager.this));
                    Log.e("d", "run: flush event record --> " + saveEventRecords(RecordManager.this));
                }
            });
        }
    }

    /**
     * Returns without effect before init. The flush call runs inside the worker task, so the save
     * is queued after this task and writes the emptied list.
     */
    public void clearRecords() {
        if (eventRecords == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventRecords.clear();
                flush();

                showFloatDisplay("");
            }
        });
    }

    /**
     * Serializes the whole list and overwrites the file. Returns false only if serializing or
     * writing throws; before init nothing is written and it still returns true.
     */
    static boolean saveEventRecords(RecordManager manager) {
        boolean rs = true;
        try {
            if (manager.eventRecords != null) {
                File file = new File(androidx.core.app.AppHelper.context.getFilesDir(), "debug_event_record.json");
                String data = JsonUtils.toJson(manager.eventRecords);
                FileUtils.writeString(file.getPath(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs = false;
        }
        return rs;
    }

    /**
     * Same contract as saveEventRecords, for the version records file.
     */
    static boolean saveVersionRecords(RecordManager manager) {
        boolean rs = true;
        try {
            if (manager.versionRecords != null) {
                File file = new File(androidx.core.app.AppHelper.context.getFilesDir(), "debug_version_record.json");
                String data = JsonUtils.toJson(manager.versionRecords);
                FileUtils.writeString(file.getPath(), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs = false;
        }
        return rs;
    }

    /**
     * Delivers a reversed copy so the latest appended record comes first, or an empty list before
     * init. Changes to the result do not affect the stored log.
     */
    public void getEventRecords(final ResultCallback<List<EventRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<EventRecord> result;
                if (eventRecords != null) {
                    result = new ArrayList<>(eventRecords);
                    Collections.reverse(result);
                } else {
                    result = new ArrayList<EventRecord>(1);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Sorts the shared list in place and hands over that same list, not a copy, so the new order
     * persists for later calls such as activateLatestEvents; before init the callback gets null.
     */
    public void getSortedVersionRecords(final ResultCallback<List<VersionRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    Collections.sort(versionRecords, versionComparator);
                }
                if (callback != null) {
                    callback.onResult(versionRecords);
                }
            }
        });
    }

    /**
     * Case-sensitive substring match on event names. Each matching version yields a new record
     * holding only its matching events, and versions with none are left out. Example: search
     * "click" over version 2.0 with "btn_click" and "open" gives one record for 2.0 holding
     * "btn_click" alone. An empty search returns the full stored list, unsorted.
     */
    public void filterEventsByName(final String search, final ResultCallback<List<VersionRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords == null || TextUtils.isEmpty(search)) {
                    if (callback != null) {
                        callback.onResult(versionRecords);
                    }
                    return;
                }
                List<VersionRecord> filtered = new ArrayList<>();
                for (VersionRecord record : versionRecords) {
                    List<VersionEvent> curList = record.eventList;
                    if (curList == null) {
                        continue;
                    }
                    VersionRecord curRecord = null;
                    for (VersionEvent event : curList) {
                        if (!TextUtils.isEmpty(event.event) && event.event.contains(search)) {
                            if (curRecord == null) {
                                curRecord = new VersionRecord();
                                curRecord.version = record.version;
                                filtered.add(curRecord);
                            }
                            curRecord.addEvent(event);
                        }
                    }
                }
                Collections.sort(filtered, versionComparator);
                if (callback != null) {
                    callback.onResult(filtered);
                }
            }
        });
    }

    /**
     * Picks stored records whose version equals a requested one, skipping empty requests; a
     * version listed twice appears twice, since the outer loop runs over the requests. A null or
     * empty request list returns the full stored list, unsorted.
     */
    public void getVersionRecordsByVersions(final List<String> versions, final ResultCallback<List<VersionRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords == null || versions == null || versions.size() == 0) {
                    if (callback != null) {
                        callback.onResult(versionRecords);
                    }
                    return;
                }
                List<VersionRecord> result = new ArrayList<>();
                for (String version : versions) {
                    for (VersionRecord versionRecord : versionRecords) {
                        if (!TextUtils.isEmpty(version) && version.equals(versionRecord.version)) {
                            result.add(versionRecord);
                        }
                    }
                }
                Collections.sort(result, versionComparator);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }


    /**
     * Clears the active flag on every version record; versionEvents is left as is. Callback
     * handling matches activateLatestEvents.
     */
    public void deactivateAllEvents(ResultCallback callback) {
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    for (VersionRecord record : versionRecords) {
                        record.activeEvents(false);
                    }
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    // Orders newest version first; versions without a parsable number go last.
    private Comparator<VersionRecord> versionComparator = new Comparator<VersionRecord>() {
        // Compares the decimal digits of the two numbers character by character, not by numeric
        // value, then puts the longer one first on a common prefix. Example: "1.9.2" gives 192 and
        // "1.10.0" gives 1100; at the second digit 9 beats 1, so 1.9.2 sorts first. When o1 has no
        // number the result is 1 even if o2 has none either.
        public int compare(VersionRecord o1, VersionRecord o2) {
            int p1 = toVersionNum(o1.version);
            int p2 = toVersionNum(o2.version);
            if (p1 < 0) {
                return 1;
            } else if (p2 < 0) {
                return -1;
            }
            char[] digits1 = String.valueOf(p1).toCharArray();
            char[] digits2 = String.valueOf(p2).toCharArray();
            int len = Math.min(digits1.length, digits2.length);
            for (int i = 0; i < len; i++) {
                if (digits2[i] - digits1[i] != 0) {
                    return digits2[i] - digits1[i];
                }
            }
            return digits2.length - digits1.length;
        }

        // Keeps only the digits and parses them; a version with no digits, a null version, or a
        // digit run beyond int range throws and maps to -1. Leading zeros vanish, so "0.5" becomes
        // 5.
        private int toVersionNum(String ver) {
            int pointVer;
            try {
                ver = ver.replaceAll("[^\\d]", "");
                pointVer = Integer.parseInt(ver);
            } catch (Exception ignored) {
                pointVer = -1;
            }
            return pointVer;
        }
    };

    /**
     * Sends the text as a broadcast for the floating display, where an empty string clears it.
     * Does nothing when the window is off or no context is set.
     */
    final void showFloatDisplay(String show) {
        if (!floatWindowEnabled) {
            return;
        }
        if (androidx.core.app.AppHelper.context != null) {
            Intent intent = new Intent();
            intent.setAction("action_float_service_op");
            intent.putExtra("display", show);
            androidx.core.app.AppHelper.context.sendBroadcast(intent);
        }
    }

    public boolean getEventRecordingEnabled() {
        return eventRecordingEnabled;
    }

    public boolean getFloatWindowEnabled() {
        return floatWindowEnabled;
    }

    /**
     * Affects only later recordOldVersion calls; event tasks already queued still run.
     */
    public void setEventRecordingEnabled(boolean eventRecordingEnabled) {
        this.eventRecordingEnabled = eventRecordingEnabled;
    }

}
