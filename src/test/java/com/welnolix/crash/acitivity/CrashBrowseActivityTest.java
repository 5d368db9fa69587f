package com.welnolix.crash.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.crash.CrashHook;
import app.crash.CrashRecorder;

import com.common.utils.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.crash.bean.CrashLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Crash capture and the crash browser. */
@RunWith(RobolectricTestRunner.class)
public class CrashBrowseActivityTest {

    @Test
    public void crashRecordedTwiceIsOneRowThatMovesToResolved() throws Exception {
        // The recorder is a shared instance that keeps crashes across tests, so a unique message
        // is what lets this test find its own row.
        String message = "twice " + System.nanoTime();
        // The same throwable reported twice must merge into one record with a count of 2.
        for (int i = 0; i < 2; i++) {
            CrashRecorder.getInstance().reportCrash(thrown(message), null);
        }
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        settle(activity);
        View row = rowWith(activity, message);
        assertEquals("java.lang.IllegalStateException", text(row, R.id.tv_exception_name));
        assertEquals("2", text(row, R.id.tv_count));

        // Marking a crash resolved moves its row out of the current list.
        row.findViewById(R.id.cb_resolve).performClick();
        settle(activity);
        assertNull(rowWith(activity, message));
        activity.resolvedTab.performClick();
        settle(activity);
        assertNotNull(rowWith(activity, message));

        // Checks the saved store as well as the screen.
        String json = FileUtils.readString(new File(activity.getFilesDir(), "debug_crash_record.json").getPath());
        List<CrashLog> saved = JsonUtils.fromJson(json, new TypeReference<List<CrashLog>>() {
        });
        CrashLog log = null;
        for (CrashLog l : saved) {
            if (message.equals(l.exception.message)) {
                // Fails if the store holds more than one record for this message.
                assertNull(log);
                log = l;
            }
        }
        assertEquals(2, log.crashCount);
        assertTrue(log.resolved);
    }

    @Test
    public void rowOpensTraceDialog() throws Exception {
        String message = "trace " + System.nanoTime();
        CrashRecorder.getInstance().reportCrash(thrown(message), null);
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        settle(activity);

        rowWith(activity, message).findViewById(R.id.ll_exception_content).performClick();
        assertSame(activity.detailDialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.detailDialog.isShowing());
        String trace = text(activity.detailDialog.getWindow().getDecorView(), R.id.tv_crash_log);
        // The trace is the message, a blank line, and then the frames, starting at thrown().
        assertTrue(trace, trace.startsWith(message + "\n\n\tat com.welnolix.crash.acitivity.CrashBrowseActivityTest.thrown"));
    }

    @Test
    public void uncaughtExceptionOnAThreadIsRecordedAndListed() throws Exception {
        // CrashHook.install replaces the default handler, so the previous one is restored in
        // finally to keep it out of later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        String message = "uncaught " + System.nanoTime();
        try {
            CrashHook.install(true, RuntimeEnvironment.getApplication());
            Thread thread = new Thread(() -> {
                throw new IllegalStateException(message);
            });
            thread.start();
            // The uncaught handler runs on the dying thread before join returns, so the crash is
            // recorded by now.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        settle(activity);
        assertEquals("java.lang.IllegalStateException", text(rowWith(activity, message), R.id.tv_exception_name));
    }

    @Test
    public void aHalfWrittenStoreGivesAnEmptyListThatRecordsTheNextCrash() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "debug_crash_record.json");
        // Leaves the store as truncated JSON.
        assertTrue(FileUtils.writeString(store.getPath(), "[{\"type\":0,\"crashCount\":"));
        // Clears the shared instance so that the next getInstance reads the damaged file rather
        // than a list it has already loaded.
        ReflectionHelpers.setStaticField(CrashRecorder.class, "instance", null);
        String message = "after " + System.nanoTime();
        CrashRecorder.getInstance().reportCrash(thrown(message), null);
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();
        settle(activity);
        // Exactly one row: the unreadable content is dropped as a whole, not partly listed.
        assertEquals(1, activity.crashList.getChildCount());
        assertNotNull(rowWith(activity, message));
    }

    /**
     * The exception is thrown and caught so that its stack trace starts in this method, which the
     * trace-dialog test checks.
     */
    private static Throwable thrown(String message) {
        try {
            throw new IllegalStateException(message);
        } catch (IllegalStateException e) {
            return e;
        }
    }

    /** Waits for the recorder's queued work, then runs what it posted to the main thread. */
    private static void settle(CrashBrowseActivity activity) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        CrashRecorder.getInstance().queryRecords(r -> latch.countDown(), false, true);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Runs the callbacks posted to the main thread so that the list reflects the recorder.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowWith(CrashBrowseActivity activity, String message) {
        for (int i = 0; i < activity.crashList.getChildCount(); i++) {
            View row = activity.crashList.getChildAt(i);
            // Rows are matched by the start of their trace text, which begins with the message.
            if (text(row, R.id.tv_exception_trace).startsWith(message)) {
                return row;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
