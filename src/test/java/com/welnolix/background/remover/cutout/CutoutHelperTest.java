/*
 * Runs the gallery pick from MainActivity against a local CutoutServer and a media store holding
 * one 40 by 30 photo, with native graphics so bitmaps are really encoded, decoded and compared.
 * The server starts once for the class and stops after it. setUp builds the photo, grants storage,
 * stores the server URL in the cutout preferences and starts MainActivity. pickPhoto opens the
 * picker, taps the first photo and returns the loading dialog. The tests check that a success
 * opens the eraser with the cut, a refused connection shows the network tip and a cancel ignores
 * an answer that comes late.
 */
package com.welnolix.background.remover.cutout;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.activity.EraserActivity;
import com.welnolix.background.remover.activity.MainActivity;
import com.welnolix.background.remover.dialog.AlbumPickerDialog;
import com.welnolix.background.remover.dialog.CutoutLoadingDialog;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.service.StoragePaths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import androidx.recyclerview.widget.RecyclerView;

import stub.CutoutServer;
import stub.MediaStoreProvider;

/**
 * The cutout from the main screen, with the media store and cutout service stand-ins:
 * a 40x30 white photo with a red 15x12 block at (10, 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NoTextureMemoryShadow.class)
public class CutoutHelperTest {
    /**
     * Shared by every test, so per-test settings on it such as gate are reset in setUp.
     */
    private static CutoutServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CutoutServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Only cancelDropsTheLateAnswer sets a latch here, holding the service's answer until it
        // counts down.
        server.gate = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFFFFFF);
        // White everywhere except x 10 to 24 and y 8 to 19, a 15 by 12 block at (10, 8), which is
        // what the cut info in the success test must report.
        for (int y = 8; y < 20; y++) {
            for (int x = 10; x < 25; x++) {
                photo.setPixel(x, y, 0xFFE02020);
            }
        }
        MediaStoreProvider.install().addPhoto("DCIM/Camera", "photo.png", photo);
        // Storage is granted up front so the gallery opens the picker without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        setServiceUrl(server.url());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void setServiceUrl(String url) {
        // commit writes synchronously, so the URL is stored before MainActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(CutoutHttpHelper.SP_FILE, Context.MODE_PRIVATE)
                .edit().putString(CutoutHttpHelper.KEY_URL, url).commit();
    }

    /** Gallery, first photo, and the cutout's loading dialog that the pick opens. */
    private CutoutLoadingDialog pickPhoto() throws Exception {
        TestWaits.allowClick();
        activity.findViewById(R.id.btnGallery).performClick();
        AlbumPickerDialog picker = (AlbumPickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView photos = picker.findViewById(R.id.rvPhotos);
        // Polls until the album shows more than one child before tapping position 0.
        TestWaits.until("the album", () -> photos.getChildCount() > 1);
        TestWaits.allowClick();
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (CutoutLoadingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedPhotoIsCutAndOpensTheEraser() throws Exception {
        CutoutLoadingDialog loading = pickPhoto();
        assertTrue(loading.isShowing());
        Intent[] next = new Intent[1];
        TestWaits.until("the eraser", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(EraserActivity.class.getName(), next[0].getComponent().getClassName());
        MediaInfo info = next[0].getParcelableExtra("mediaInfo");
        // The service cleared the white background: the cut is the red block.
        assertEquals(10, info.cutInfo.cutX);
        assertEquals(8, info.cutInfo.cutY);
        assertEquals(15, info.cutInfo.cutW);
        assertEquals(12, info.cutInfo.cutH);
        Bitmap cut = BitmapFactory.decodeFile(info.cutoutPath);
        assertEquals(15, cut.getWidth());
        assertEquals(12, cut.getHeight());
        // Pixel (7, 6) of the cut is pixel (17, 14) of the photo, inside the block, so it must
        // keep the block's colour.
        assertEquals(0xFFE02020, cut.getPixel(7, 6));
        assertFalse(loading.isShowing());
    }

    @Test
    public void serviceDownShowsTheNetworkTip() throws Exception {
        int port;
        // Binding port 0 picks a free port and closing it at once leaves nothing listening there,
        // so the upload's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        setServiceUrl("http://127.0.0.1:" + port + "/");
        CutoutLoadingDialog loading = pickPhoto();
        String tip = activity.getString(R.string.network_error_please_check_network);
        TestWaits.until("the tip", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelDropsTheLateAnswer() throws Exception {
        server.gate = new CountDownLatch(1);
        // The count before the pick, so the wait below sees this test's upload and not an earlier
        // one.
        int uploads = server.uploads.get();
        CutoutLoadingDialog loading = pickPhoto();
        TestWaits.until("the upload", () -> server.uploads.get() > uploads);
        TestWaits.allowClick();
        loading.findViewById(R.id.tvCancel).performClick();
        assertFalse(loading.isShowing());

        // The answer is released only after the cancel, then 3 s of wall-clock time pass so a late
        // result would have time to be written or to start the eraser.
        server.gate.countDown();
        File results = new File(StoragePaths.getInstance().getTempDir() + "cutout/");
        long end = System.currentTimeMillis() + 3000;
        TestWaits.until("3 s", () -> System.currentTimeMillis() > end);
        // An empty temp cutout dir, no started activity and no toast together show that the late
        // answer was dropped.
        assertFalse(results.exists() && results.list().length > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
