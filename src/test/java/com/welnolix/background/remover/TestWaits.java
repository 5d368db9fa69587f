package com.welnolix.background.remover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnolix.background.remover.util.UiUtils;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper (20 ms of fake time a step) until a condition holds or 20 s
 * pass; find a text in a view tree (tips hide at once: Robolectric runs animations with no
 * duration); let the next click through the app's 300 ms click debounce.
 */
public final class TestWaits {
    public static void allowClick() {
        // The debounce measures from lastClickTime. At 0, the next click counts as far from any
        // earlier one.
        ReflectionHelpers.setStaticField(UiUtils.class, "lastClickTime", 0L);
    }

    public static boolean hasText(View view, String text) {
        // toString compares the plain text, so styled text with the same characters also matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 20 s in nanoseconds. nanoTime is used because it does not jump with the wall clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            // Fake time moves on before the first check, so the condition is always checked after
            // at least one 20 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is real time, while the looper's time only moves 20 ms per step. The 10
            // ms sleep gives background threads room to finish.
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Test classes share one process: drop the calls that earlier classes left open to 127.0.0.1
     * (they hold OkHttp's per-host slots) and the download states, which are keyed by URL while
     * a later stand-in may get an earlier one's port.
     */
    public static void freshDownloads() {
        // Cancelled before a new server starts, so leftover calls free their per-host slots.
        com.welnolix.background.remover.network.HttpClientHolder.getInstance().getClient().dispatcher().cancelAll();
        // The next use builds a new DownloadHelper whose states are empty.
        ReflectionHelpers.setStaticField(com.welnolix.background.remover.download.DownloadHelper.class, "instance", null);
    }

    /** The source lists the start downloads from the CDN into the jsons folder. */
    public static final String[] CDN_LISTS = {"config/config.json", "config/removebg_config.json", "source/res_source.json"};

    /**
     * Starts the CDN stand-in for a test class, as on a first launch: fresh downloads, the app's
     * CDN pointed at it, no source lists read yet.
     */
    public static stub.server.CdnServer startCdn() throws Exception {
        freshDownloads();
        stub.server.CdnServer cdn = new stub.server.CdnServer(stub.server.CdnServer.FILES);
        // Set before the class's tests start the app, which reads it into the CDN prefs.
        System.setProperty("cdn.url", cdn.url());
        // Dropped so the next SourceManager reads the lists afresh from this server.
        ReflectionHelpers.setStaticField(com.welnolix.background.remover.service.SourceManager.class, "instance", null);
        return cdn;
    }

    /**
     * Waits for the start's preload to end: the background task that asks for the lists, then the
     * downloads and version fetches, then the reads that they start. A step that asks for a list
     * after this never downloads it while the start's download of it runs.
     */
    public static void untilStartPreloaded() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor background = ReflectionHelpers.getStaticField(
                com.welnolix.background.remover.util.ThreadUtils.class, "backgroundExecutor");
        okhttp3.Dispatcher calls = com.welnolix.background.remover.network.HttpClientHolder.getInstance().getClient().dispatcher();
        // The executor is checked on both sides of the call counts. A finished call may hand a
        // read to the executor, and a background task may start a call.
        until("the start's preload", () -> background.getActiveCount() == 0
                && calls.runningCallsCount() + calls.queuedCallsCount() == 0 && background.getActiveCount() == 0);
    }

    /** Stops it and forgets what the class downloaded and read. */
    public static void stopCdn(stub.server.CdnServer cdn) {
        System.clearProperty("cdn.url");
        cdn.stop();
        for (String list : CDN_LISTS) {
            // getJsonsDir() is joined to the list path directly, so it must end with a separator.
            new java.io.File(com.welnolix.background.remover.service.StoragePaths.getInstance().getJsonsDir() + list).delete();
        }
        // Dropped after the files go, so no later class sees this class's loaded lists.
        ReflectionHelpers.setStaticField(com.welnolix.background.remover.service.SourceManager.class, "instance", null);
    }
}
