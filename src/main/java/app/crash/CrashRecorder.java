/*
 * Keeps a list of crash and ANR records, persisted as JSON in the app's files directory and loaded
 * once when the singleton is first created. Reports and queries are queued on one worker thread,
 * so they run in submission order. The record and save helpers lock the instance while they touch
 * the list. A repeat crash or ANR that matches an existing record raises that record's count and
 * time instead of adding a new one.
 */
package app.crash;

import android.util.Log;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.util.FileUtils;
import com.common.utils.JsonUtils;

import com.welnolix.crash.bean.AnrLog;
import com.welnolix.crash.bean.CrashLog;
import com.welnolix.crash.bean.ExceptionLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashRecorder {

    private static CrashRecorder instance;

    /**
     * Starts empty when the record file is missing or loading throws.
     */
    private List<CrashLog> records;

    /**
     * Sorts newest first: a record last seen at 2000 comes before one last seen at 1000.
     */
    private Comparator<CrashLog> crashComparator = new Comparator<CrashLog>() {
        @Override
        public int compare(CrashLog o1, CrashLog o2) {
            return Long.compare(o2.lastCrashTime, o1.lastCrashTime);
        }
    };

    public static synchronized CrashRecorder getInstance() {
        if (instance == null) {
            instance = new CrashRecorder();
        }
        return instance;
    }

    /**
     * Has a single thread, so queued reports, saves and queries never overlap and run in
     * submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Needs AppHelper.context to be set. If it is null, the resulting exception is caught and the
     * list starts empty.
     */
    private CrashRecorder() {
        List<CrashLog> loaded;
        try {
            File recordFile = new File(AppHelper.context.getFilesDir(), "debug_crash_record.json");
            if (!recordFile.exists()) {
                loaded = new LinkedList<>();
            } else {
                String json = FileUtils.readString(recordFile.getPath());
                loaded = JsonUtils.fromJson(json, new CrashLogListType(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            loaded = new LinkedList<>();
        }
        this.records = loaded;
    }

    /**
     * Queued behind any pending reports, so the write includes their results.
     */
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean write = saveRecords(CrashRecorder.this);
                Log.i("CrashRecorder", "run: flush --> " + write);
            }
        });
    }

    /**
     * The callback runs on the worker thread, not the caller's. It receives a new list, but the
     * CrashLog objects in it are the recorder's own.
     */
    public synchronized void queryRecords(final ResultCallback<List<CrashLog>> callback,
                                          final boolean resolved, final boolean queryCrash) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrashLog> filter;
                if (records == null) {
                    filter = new ArrayList<>(1);
                } else {
                    filter = new ArrayList<>();
                    for (CrashLog log : records) {
                        // Types are CRASH or ANR, so queryCrash false selects ANRs.
                        if (log.resolved == resolved && (log.type == CrashLog.CRASH) == queryCrash) {
                            filter.add(log);
                        }
                    }

                    Collections.sort(filter, crashComparator);
                }

                if (callback != null) {
                    callback.onResult(filter);
                }
            }
        });
    }

    /**
     * A null trace is dropped, and a null activity is stored as an empty string. Recording and
     * saving run as one queued task.
     */
    public void reportAnr(final String activity, final StackTraceElement[] stackTraceElements) {
        if (stackTraceElements == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordAnr(CrashRecorder.this,
                        activity == null ? "" : activity, stackTraceElements);
                boolean write = saveRecords(CrashRecorder.this);
                Log.i("CrashRecorder", "run: recordANR --> "
                        + activity + "  write --> " + write);
            }
        });
    }

    /**
     * The callback receives the result of the save, on the worker thread.
     */
    public void reportCrash(final Throwable t, final ResultCallback<Boolean> callback) {
        if (t == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                recordCrash(CrashRecorder.this, t);
                boolean write = saveRecords(CrashRecorder.this);
                Log.i("CrashRecorder", "run: recordCrash --> "
                        + t.getClass().getSimpleName() + "  write --> " + write);

                if (callback != null) {
                    callback.onResult(write);
                }
            }
        });
    }

    /**
     * Finds an existing CRASH record with ExceptionLog.equalsObj. A match has its count raised,
     * its time refreshed and is marked unresolved again, so a resolved crash that recurs shows up
     * again. Example: a resolved record with count 3 becomes unresolved with count 4.
     */
    static CrashLog recordCrash(CrashRecorder instance, Throwable throwable) {
        synchronized (instance) {
            StackTraceElement[] elements = throwable.getStackTrace();
            String className = throwable.getClass().getCanonicalName();
            String message = throwable.getMessage();
            // getCanonicalName is null for anonymous and local classes, and getMessage may be
            // null. Both become empty strings.
            className = className == null ? "" : className;
            message = message == null ? "" : message;
            ExceptionLog exLog = new ExceptionLog(className, message, elements);

            CrashLog record = null;
            for (CrashLog log : instance.records) {
                if (log.type == CrashLog.CRASH && log.exception != null && log.exception.equalsObj(exLog)) {
                    record = log;
                    break;
                }
            }

            if (record == null) {
                record = new CrashLog();
                record.exception = exLog;
                instance.records.add(record);
            }

            record.type = CrashLog.CRASH;
            record.lastCrashTime = System.currentTimeMillis();
            record.crashCount++;
            record.resolved = false;
            return record;
        }
    }

    /**
     * Rewrites the whole file from the current list on each call. It returns true when the list is
     * null, false on an exception, and otherwise whatever FileUtils.writeString returns.
     */
    static boolean saveRecords(CrashRecorder instance) {
        synchronized (instance) {
            try {
                if (instance.records != null) {
                    File recordFile = new File(AppHelper.context.getFilesDir(), "debug_crash_record.json");
                    return FileUtils.writeString(recordFile.getPath(), JsonUtils.toJson(instance.records));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Works like recordCrash for ANRs. An AnrLog that matches an existing ANR record by equalsObj
     * reuses that record; otherwise a new record is appended. Either way the record ends
     * unresolved with its count raised.
     */
    static CrashLog recordAnr(CrashRecorder instance, String activity, StackTraceElement[] stackTraceElements) {
        synchronized (instance) {
            AnrLog anrLog = new AnrLog(activity, stackTraceElements);

            CrashLog record = null;
            for (CrashLog log : instance.records) {
                if (log.type == CrashLog.ANR && log.anr != null && log.anr.equalsObj(anrLog)) {
                    record = log;
                    break;
                }
            }

            if (record == null) {
                record = new CrashLog();
                record.anr = anrLog;
                instance.records.add(record);
            }

            record.type = CrashLog.ANR;
            record.lastCrashTime = System.currentTimeMillis();
            record.crashCount++;
            record.resolved = false;
            return record;
        }
    }

}
