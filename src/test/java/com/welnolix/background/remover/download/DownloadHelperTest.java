/*
 * Starts a CdnServer whose temporary root holds a single background image and points the `cdn.url`
 * system property at it for the whole class. The tests check two things: two download calls for
 * the same tag cause only one GET and leave a byte-for-byte copy, and a missing image reports FAIL
 * with total -1 on every attempt without leaving a file. After the class, the property is cleared,
 * the server stops, and the downloaded copy is deleted.
 */
package com.welnolix.background.remover.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnolix.background.remover.model.sources.BgResSource;

import org.junit.AfterClass;
import com.welnolix.background.remover.TestWaits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CdnServer;

/** Background images come from the CDN once, and a missing one reports FAIL. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * A path relative to both the temporary root and CdnServer.FILES, so copying it keeps the
     * folder layout.
     */
    private static final String IMAGE = "SERVICE_APP_ID/source/res/image/bg_2.webp";
    private static CdnServer cdn;

    @BeforeClass
    public static void startCdn() throws Exception {
        TestWaits.freshDownloads();
        // Only the image: the lists the start asks for stay on the bundled copies.
        File root = Files.createTempDirectory("cdn").toFile();
        // Creates the nested directories before copying, because Files.copy does not create parent
        // directories.
        new File(root, IMAGE).getParentFile().mkdirs();
        Files.copy(new File(CdnServer.FILES, IMAGE).toPath(), new File(root, IMAGE).toPath());
        cdn = new CdnServer(root);
        // Set before any test runs and cleared in stopCdn.
        System.setProperty("cdn.url", cdn.url());
    }

    @AfterClass
    public static void stopCdn() {
        System.clearProperty("cdn.url");
        cdn.stop();
        new File(new BgResSource("bg_2").getLocalPath()).delete();
    }

    /**
     * Counts the recorded request lines that start with the GET line for this path under the app
     * folder.
     */
    private static long requests(String path) {
        return cdn.requests.stream().filter(r -> r.startsWith("GET /SERVICE_APP_ID/" + path)).count();
    }

    @Test
    public void oneImageDownloadsOnceForTwoCallers() throws Exception {
        TestWaits.untilStartPreloaded();
        BgResSource source = new BgResSource("bg_2");
        // Deletes any copy from an earlier run so that a real download has to happen.
        new File(source.getLocalPath()).delete();
        CountDownLatch done = new CountDownLatch(1);
        // Two calls for the same tag are made one after the other; the first one ignores its
        // callbacks, and the test waits on the second one's SUCCESS.
        DownloadHelper.getInstance().download(source.getTag(), source.getNetUrls(), source.getLocalPath(), (tag, current, total, state) -> { });
        DownloadHelper.getInstance().download(source.getTag(), source.getNetUrls(), source.getLocalPath(),
                (tag, current, total, state) -> {
                    if (state == DownloadState.SUCCESS) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals(1, requests("source/res/image/bg_2.webp"));
        // Should report true now that the file exists at the local path.
        assertTrue(source.updateDownloadState());
        assertArrayEquals(Files.readAllBytes(new File(CdnServer.FILES, IMAGE).toPath()),
                Files.readAllBytes(new File(source.getLocalPath()).toPath()));
    }

    @Test
    public void aMissingImageReportsFailEachTimeItIsAsked() throws Exception {
        TestWaits.untilStartPreloaded();
        // The server's root has no file for this name.
        BgResSource source = new BgResSource("bg_404");
        for (int attempt = 1; attempt <= 2; attempt++) {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<DownloadState> result = new AtomicReference<>();
            // Records the callback's `total` argument, which is -1 on failure.
            AtomicLong code = new AtomicLong();
            DownloadHelper.getInstance().download(source.getTag(), source.getNetUrls(), source.getLocalPath(),
                    (tag, current, total, state) -> {
                        result.set(state);
                        code.set(total);
                        done.countDown();
                    });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(DownloadState.FAIL, result.get());
            assertEquals(-1, code.get());
            // The count equals the attempt number (1, then 2), so a failure is not cached and each
            // call goes back to the server.
            assertEquals(attempt, requests("source/res/image/bg_404.webp"));
        }
        assertTrue(!new File(source.getLocalPath()).exists());
    }
}
