package com.welnolix.background.remover.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.service.StoragePaths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.CutoutServer;

/**
 * The cutout (job 4) against the cutout service stand-in: a 40x30 white photo with a red 15x12
 * block at (10, 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {PixelCanvasShadow.class, NoTextureMemoryShadow.class})
public class CutoutHelperTest {
    private static CutoutServer server;
    private final List<Pair<Integer, ArrayList<MediaInfo>>> results = Collections.synchronizedList(new ArrayList<>());
    private List<MediaItem> picked;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CutoutServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        server.gate = null;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFFFFFF);
        for (int y = 8; y < 20; y++) {
            for (int x = 10; x < 25; x++) {
                photo.setPixel(x, y, 0xFFE02020);
            }
        }
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/photo.png";
        BitmapUtil.writeBitmapToFile(photo, path);
        picked = Collections.singletonList(new MediaItem(path, path));
        setServiceUrl(server.url());
    }

    private static void setServiceUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences(CutoutHttpHelper.SP_FILE, Context.MODE_PRIVATE)
                .edit().putString(CutoutHttpHelper.KEY_URL, url).commit();
    }

    @Test
    public void photoIsCutToTheServiceMaskAndWritten() throws Exception {
        int generation = CutoutHelper.startCutout(picked, results::add);
        TestWaits.until("the cutout", () -> !results.isEmpty());

        Pair<Integer, ArrayList<MediaInfo>> pair = results.get(0);
        assertNotNull(pair);
        assertEquals(generation, (int) pair.first);
        MediaInfo info = pair.second.get(0);
        // The service cleared the white background: the cut is the red block.
        assertEquals(10, info.cutInfo.cutX);
        assertEquals(8, info.cutInfo.cutY);
        assertEquals(15, info.cutInfo.cutW);
        assertEquals(12, info.cutInfo.cutH);
        Bitmap cut = BitmapFactory.decodeFile(info.cutoutPath);
        assertEquals(15, cut.getWidth());
        assertEquals(12, cut.getHeight());
        assertEquals(0xFFE02020, cut.getPixel(7, 6));
        assertTrue(CutoutHelper.isStale(generation));
    }

    @Test
    public void serviceDownGivesNull() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        setServiceUrl("http://127.0.0.1:" + port + "/");
        CutoutHelper.startCutout(picked, results::add);
        TestWaits.until("the answer", () -> !results.isEmpty());
        assertNull(results.get(0));
    }

    @Test
    public void cancelAllDropsTheLateAnswer() throws Exception {
        server.gate = new CountDownLatch(1);
        int uploads = server.uploads.get();
        int generation = CutoutHelper.startCutout(picked, results::add);
        TestWaits.until("the upload", () -> server.uploads.get() > uploads);
        CutoutHelper.cancelAll();
        assertTrue(CutoutHelper.isStale(generation));

        server.gate.countDown();
        long end = System.currentTimeMillis() + 3000;
        TestWaits.until("3 s", () -> System.currentTimeMillis() > end);
        assertTrue(results.isEmpty());
        File answers = new File(StoragePaths.getInstance().getTempDir() + "cutout/");
        assertFalse(answers.exists() && answers.list().length > 0);
    }
}
