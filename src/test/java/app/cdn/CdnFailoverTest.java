/*
 * Robolectric tests of CDN failover against a local CdnServer. A temp directory serves a server
 * provider list whose dispatch and source both point back at the server, and cdn.url is set to the
 * server's address. The tests report fetch failures by calling CdnManager.onFetchError directly,
 * read the private failover state by reflection, and poll with waitFor, because errors are handled
 * asynchronously. They cover three behaviours: switching providers after ten errors, giving up
 * after one reset with exactly one popup callback, and forgetting errors below the threshold after
 * thirty seconds.
 */
package app.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnolix.background.remover.TestWaits;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.server.CdnServer;

/** Failed CDN fetches move the app to the next provider, and after one reset it gives up. */
@RunWith(RobolectricTestRunner.class)
public class CdnFailoverTest {
    private static CdnServer cdn;

    @BeforeClass
    public static void startCdn() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        File gzy = new File(root, "SERVICE_APP_ID/gzy");
        gzy.mkdirs();
        cdn = new CdnServer(root);
        // The server's provider list, on this machine.
        Files.write(new File(gzy, "do.json").toPath(), ("[{\"dis\":\"" + cdn.url() + "s/\",\"name\":\"server\",\"src\":\""
                + cdn.url() + "s/\"}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("cdn.url", cdn.url());
    }

    @AfterClass
    public static void stopCdn() {
        // Cleared so later test classes in the same JVM do not pick up this server's address.
        System.clearProperty("cdn.url");
        cdn.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once ten seconds pass without the condition
        // holding.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Connection failures, as DownloadHelper reports them, for the app's current CDN URL. */
    private static void failFetches(int times) {
        CdnManager manager = CdnManager.getInstance();
        for (int i = 0; i < times; i++) {
            manager.onFetchError(new ConnectException("refused"), -1, manager.buildUrl(true, "config/config.json"));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Ten failed fetches move the app to the next bundled provider (asset ad.json: aliyun, then gzy). */
    private static void switchThroughTheBundledProviders() throws InterruptedException {
        CdnManager manager = CdnManager.getInstance();
        failFetches(10);
        // After the first ten errors the source is the aliyun provider with the app id appended;
        // the second ten move it on to gzy.
        waitFor(() -> manager.getSelfSrcUrl().equals(CdnProvider.ALIYUN.srcUrl + "SERVICE_APP_ID/"));
        failFetches(10);
        waitFor(() -> manager.getSelfSrcUrl().equals(CdnProvider.GZY.srcUrl + "SERVICE_APP_ID/"));
    }

    /** Points the bundled providers' dispatch hosts, which the server list is asked of, at this machine. */
    private static void dispatchHere(CdnFailover failover, String path) {
        failover.findProvider("aliyun").dispatchUrl = cdn.url() + path;
        failover.findProvider("gzy").dispatchUrl = cdn.url() + path;
    }

    @Test
    public void tenErrorsSwitchToTheNextBundledProviderThenToTheServerList() throws Exception {
        TestWaits.untilStartPreloaded();
        CdnManager manager = CdnManager.getInstance();
        CdnFailover failover = (CdnFailover) field(manager, "failover");
        switchThroughTheBundledProviders();
        assertEquals(CdnProvider.GZY.dispatchUrl + "SERVICE_APP_ID/", manager.getSelfDispatchUrl());

        // No bundled provider is left: the server's list comes from do.json.
        dispatchHere(failover, "");
        failFetches(10);
        waitFor(() -> failover.ready);
        assertTrue(cdn.requests.stream().anyMatch(r -> r.startsWith("GET /SERVICE_APP_ID/gzy/do.json?v=")));
        failFetches(10);
        // The server list's only entry, with "s/" after the server's address, becomes the
        // provider, again with the app id appended.
        waitFor(() -> manager.getSelfSrcUrl().equals(cdn.url() + "s/SERVICE_APP_ID/"));
        assertEquals(cdn.url() + "s/SERVICE_APP_ID/", manager.getSelfDispatchUrl());
    }

    @Test
    public void afterOneResetItGivesUpWithOneCallback() throws Exception {
        TestWaits.untilStartPreloaded();
        CdnManager manager = CdnManager.getInstance();
        CdnFailover failover = (CdnFailover) field(manager, "failover");
        AtomicInteger popups = new AtomicInteger();
        // Counts the popup callbacks, so the test can prove the give-up raises exactly one.
        manager.popupCallback = popups::incrementAndGet;

        // Both bundled providers, then the server list, which neither has; 1 more error resets.
        switchThroughTheBundledProviders();
        dispatchHere(failover, "none/");
        failFetches(10);
        // loadedCount reaching 2 shows both dispatch hosts were asked for the list.
        waitFor(() -> failover.loadedCount == 2);
        failFetches(1);
        // An empty errorQueue means the failover has handled every reported error, including the
        // one that caused the reset.
        waitFor(failover.errorQueue::isEmpty);
        // The next round gives up.
        switchThroughTheBundledProviders();
        failFetches(9);
        waitFor(failover.errorQueue::isEmpty);
        assertEquals(0, popups.get());
        failFetches(1);
        // The tenth error of the second round stops the failover instead of resetting again.
        waitFor(failover::isStopped);
        failFetches(10);
        // Once the failover is stopped, ten more errors raise no further popup, so the count stays
        // at one.
        assertEquals(1, popups.get());
    }

    @Test
    public void errorsBelowTheThresholdAreForgottenAfterThirtySeconds() throws Exception {
        TestWaits.untilStartPreloaded();
        CdnManager manager = CdnManager.getInstance();
        CdnFailover failover = (CdnFailover) field(manager, "failover");
        String src = manager.getSelfSrcUrl();
        failFetches(9);
        // Nine stays below the ten-error threshold, so the count is held without any switch.
        waitFor(() -> ReflectionHelpers.<Integer>getField(failover, "errorCount") == 9);

        // The 30-second timer resets the count, so nine more errors switch nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, field(failover, "errorCount"));
        failFetches(9);
        waitFor(() -> ReflectionHelpers.<Integer>getField(failover, "errorCount") == 9);
        // The source is unchanged because the two batches of nine were never counted together.
        assertEquals(src, manager.getSelfSrcUrl());
    }
}
