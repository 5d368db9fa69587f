/*
 * Tests the main screen with the media store provider installed and MediaPlayer reporting a 1 s
 * duration for every source. Each test calls start, which runs MainActivity through setup, and
 * tearDown destroys it afterwards. The video test checks that the bundled video is copied to the
 * videos dir, keeps playing past its length and stops when the screen stops. The gallery tests
 * cover the storage request, the picker dialog once storage is granted and the tip shown when it
 * is refused.
 */
package com.welnolix.background.remover.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.dialog.AlbumPickerDialog;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.widget.VideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import stub.MediaStoreProvider;

/** The main screen: background video, settings, gallery behind the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: the request is checked with assertArrayEquals, so this must match the order
     * the activity asks in.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        MediaStoreProvider.install();
        // Every source reports a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestWaits.allowClick();
    }

    @After
    public void tearDown() {
        // Every test calls start, so controller is always set by the time this runs.
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void tapGallery() {
        TestWaits.allowClick();
        activity.findViewById(R.id.btnGallery).performClick();
    }

    @Test
    public void opensWithVideoAndButtonsAndLoopsTheCopiedVideo() throws Exception {
        String path = StoragePaths.getInstance().getVideosDir() + "1080_video.mp4";
        start();
        VideoTextureView video = activity.findViewById(R.id.bgVideo);
        assertTrue(activity.findViewById(R.id.btnGallery).isShown());
        assertTrue(activity.findViewById(R.id.btnSetting).isShown());

        // First run: the asset is copied, then played; past its 1 s length it is still playing.
        TestWaits.until("the video", video::isPlaying);
        assertTrue(new File(path).length() > 0);
        // Three idle seconds run past the 1 s length, so the video still playing means it did not
        // stop at its end.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(video.isPlaying());

        TestWaits.allowClick();
        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stopping the screen stops the video; restart and resume bring the activity back so
        // tearDown's pause and stop act on a running screen.
        controller.pause().stop();
        assertFalse(video.isPlaying());
        controller.restart().resume();
    }

    @Test
    public void galleryAsksForStorageAndOpensThePickerWhenGranted() {
        start();
        tapGallery();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for both storage permissions with request code 2, and no dialog opens
        // before the answer.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // Granting on the shadow application and delivering the result by hand imitates the
        // system's reply, and on it the activity opens AlbumPickerDialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumPickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryWithStorageOpensThePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        tapGallery();
        // With storage already granted, the tap skips the request and goes straight to the picker.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlbumPickerDialog);
    }

    @Test
    public void refusedStorageShowsTheTip() throws Exception {
        start();
        tapGallery();
        // Both denied: the tip text is polled for anywhere in the decor view, and the picker never
        // opens.
        activity.onRequestPermissionsResult(2, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        String tip = activity.getString(R.string.no_storage_permision_tip);
        View decor = activity.getWindow().getDecorView();
        TestWaits.until("the tip", () -> TestWaits.hasText(decor, tip));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
