/*
 * Starts a local CDN stub once for the class, waits for the app's start preload, and then reads
 * the background groups from SourceManager. It then downloads both configs through DownloadHelper
 * with the app's own listeners. await turns any call that takes a Callback into a blocking call
 * with a 10 s limit. The test ends by comparing each list file on disk byte for byte with the
 * server's copy.
 */
package com.welnolix.background.remover.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.model.RemoveBgConfig;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.sources.BgResSourceGroup;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.download.DownloadHelper;

import app.cdn.CdnManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stub.server.CdnServer;

/** The start downloads the config and source lists from the CDN, and the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class SourceManagerTest {
    /**
     * Index 0 is the config, 1 the remove-background config and 2 the background list.
     */
    private static final String[] LISTS = TestWaits.CDN_LISTS;
    private static CdnServer cdn;

    @BeforeClass
    public static void startCdn() throws Exception {
        // Started once for all tests in the class and stopped after the last one.
        cdn = TestWaits.startCdn();
    }

    @AfterClass
    public static void stopCdn() {
        TestWaits.stopCdn(cdn);
    }

    /**
     * The value may arrive on another thread, so it passes through an AtomicReference, and the
     * latch fails the test after 10 s.
     */
    private static <T> T await(Consumer<Callback<T>> call) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(value -> {
            result.set(value);
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void startDownloadsTheSourceListAndTheConfigsDownloadAndAreRead() throws Exception {
        // The start's preload always downloads the background list.
        TestWaits.untilStartPreloaded();
        String dir = StoragePaths.getInstance().getJsonsDir();
        assertTrue(new File(dir + LISTS[2]).exists());
        SourceManager manager = SourceManager.getInstance();
        List<BgResSourceGroup> groups = await(manager::getBgSourceGroups);
        // The served list has two groups, and the first background of the second group is named
        // bg_3.
        assertEquals(2, groups.size());
        assertEquals("bg_3", groups.get(1).getBgs().get(0).getName());

        // The configs download only while nothing is read yet at the check (a race at the start),
        // so they are asked for here as ensureConfig and ensureRemoveBgConfig ask for them.
        Config config = await(cb -> DownloadHelper.getInstance().startDownload("Config-Json",
                CdnManager.getInstance().buildUrl(true, LISTS[0]), dir + LISTS[0], false, new ConfigDownloadListener(manager, cb)));
        // The values 5 and 45 come from the files the stub serves.
        assertEquals(5, config.getVersionCode());
        RemoveBgConfig removeBg = await(cb -> DownloadHelper.getInstance().startDownload("Removebg-Config-Json",
                CdnManager.getInstance().buildUrl(true, LISTS[1]), dir + LISTS[1], false, new RemoveBgConfigDownloadListener(manager, cb)));
        assertEquals(45, removeBg.cutouttime);
        for (String list : LISTS) {
            // The server keeps its copies under SERVICE_APP_ID, and each one must match the
            // downloaded file exactly.
            assertArrayEquals(list, Files.readAllBytes(new File(CdnServer.FILES, "SERVICE_APP_ID/" + list).toPath()),
                    Files.readAllBytes(new File(dir + list).toPath()));
        }
    }
}
