package com.welnolix.googleanalysis.debug.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.EventTracker;
import app.analytics.debug.DebugRecorder;
import app.analytics.debug.RecordManager;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.googleanalysis.debug.service.FloatViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The event recorder, its browser and selector, the version filter and the float window. */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /** Each test starts with a manager that has not been started, as in the app with debug off. */
    @Before
    public void freshManager() throws Exception {
        // The holder's public field instance is replaced by a new manager built through the
        // private constructor. The singleton outlives a test and would otherwise carry its
        // switches and records into the next one. Renaming the holder class or its field breaks
        // every test here.
        Constructor<RecordManager> constructor = RecordManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(RecordManager.class.getName() + "$SingletonHolder").getField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    @After
    public void recordingOff() {
        // setEnabled is static, so a test that turned recording on would otherwise leave it on for
        // the next test.
        DebugRecorder.setEnabled(false);
    }

    @Test
    public void screensOpenWithRecordingOff() throws Exception {
        EventBrowseActivity browse = Robolectric.buildActivity(EventBrowseActivity.class).setup().get();
        EventSelectActivity select = Robolectric.buildActivity(EventSelectActivity.class).setup().get();
        // Without settle the counts would be read before the manager's queue ran, and a zero would
        // prove nothing.
        settle();
        assertEquals(0, browse.adapter.getItemCount());
        assertEquals(0, select.versionAdapter.getItemCount());
    }

    @Test
    public void recordedEventIsBrowsedAndCleared() throws Exception {
        DebugRecorder.setEnabled(true);
        RecordManager.getInstance().setEventRecordingEnabled(true);
        // Both switches are on before the event is logged. The name is shown with underscores:
        // "save click" becomes "save_click".
        EventTracker.logEvent("save click");
        EventBrowseActivity activity = Robolectric.buildActivity(EventBrowseActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_events);
        assertEquals(1, list.getChildCount());
        assertEquals("save_click", text(list.getChildAt(0), R.id.tv_event));

        activity.findViewById(R.id.btn_clear).performClick();
        settle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void selectorListsSearchesAndFiltersVersions() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "debug_version_record.json");
        // Written before the screen opens so its first load finds it. The file lists old_version
        // first, but the rows are expected as 1.2 then old_version, and only 1.2 gets the "v"
        // prefix.
        FileUtils.writeString(saved.getPath(), "[{\"version\":\"old_version\",\"eventList\":[{\"event\":\"open_album\",\"version\":\"old_version\"}]},"
                + "{\"version\":\"1.2\",\"eventList\":[{\"event\":\"save_click\",\"version\":\"1.2\"},{\"event\":\"share_click\",\"version\":\"1.2\"}]}]");
        DebugRecorder.setEnabled(true);
        EventSelectActivity activity = Robolectric.buildActivity(EventSelectActivity.class).setup().get();
        settle();
        assertEquals("[v1.2: save_click share_click, old_version: open_album]", shown(activity).toString());

        // A search for "share" keeps only the matching events and hides old_version, which has
        // none.
        activity.keywordInput.setText("share");
        activity.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals("[v1.2: share_click]", shown(activity).toString());

        activity.findViewById(R.id.tv_filter).performClick();
        // The dialog is expected to open at once on the click; settle then fills its version list.
        VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        settle();
        RecyclerView versions = dialog.findViewById(R.id.rv_versions);
        assertEquals(2, versions.getChildCount());
        // The dialog lists bare version names, 1.2 at row 0 and old_version at row 1, without the
        // "v" that the main list shows.
        assertEquals("old_version", text(versions.getChildAt(1), R.id.tv_version));
        CheckBox first = versions.getChildAt(0).findViewById(R.id.cb_select);
        // A click on the row toggles its checkbox and the dialog's selection.
        versions.getChildAt(0).performClick();
        assertTrue(first.isChecked());
        assertEquals("[1.2]", dialog.selectedVersions.toString());
        // Clicking row 0 again unselects 1.2, and the checkbox click selects old_version, so only
        // old_version should pass the filter.
        versions.getChildAt(0).performClick();
        ((CheckBox) versions.getChildAt(1).findViewById(R.id.cb_select)).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        settle();
        // open_album shows although "share" is still typed, so the filter result is expected not
        // to keep the earlier search.
        assertEquals("[old_version: open_album]", shown(activity).toString());
    }

    @Test
    public void floatServiceShowsWindowAndNewestEvent() throws Exception {
        DebugRecorder.setEnabled(true);
        RecordManager.getInstance().setEventRecordingEnabled(true);
        RecordManager.getInstance().setFloatWindowEnabled(true);
        // Only create() runs, so the window and its first texts must be set up in onCreate.
        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class).create();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        // The float window is taken to be the last view added to the window manager.
        LinearLayout window = (LinearLayout) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Data", ((TextView) window.getChildAt(0)).getText().toString());

        // The newest event replaces the text of child 1, with spaces turned to underscores.
        EventTracker.logEvent("export done");
        settle();
        assertEquals("export_done", ((TextView) window.getChildAt(1)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap. The down must be consumed, as on
        // a device a view that refuses it gets no rest of the gesture.
        assertTrue(window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent started = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(EventBrowseActivity.class.getName(), started.getComponent().getClassName());

        // Idling the main looper delivers the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_float_service_op").putExtra("stop", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Under Robolectric stopSelf only flags the service. destroy() runs onDestroy, which is
        // expected to remove the window.
        service.destroy();
        assertFalse(windows.getViews().contains(window));
    }

    /** Waits for the manager's queued work, then runs what it posted to the main thread. */
    private static void settle() throws InterruptedException {
        // The callback acts as a barrier behind work queued before it. It must run off the main
        // thread, because that looper is paused until idle(), so a callback posted there could
        // never count down. The 10 s cap turns a hang into a failure.
        CountDownLatch latch = new CountDownLatch(1);
        RecordManager.getInstance().getEventRecords(r -> latch.countDown());
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Idle comes after the wait, so what the queued work posted to the main thread is run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The version rows as "label: events". */
    private static List<String> shown(EventSelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_versions);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads like "v1.2: save_click share_click".
            StringBuilder row = new StringBuilder(text(list.getChildAt(i), R.id.tv_version)).append(":");
            ViewGroup events = list.getChildAt(i).findViewById(R.id.rv_events);
            for (int j = 0; j < events.getChildCount(); j++) {
                row.append(' ').append(text(events.getChildAt(j), R.id.tv_event));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
