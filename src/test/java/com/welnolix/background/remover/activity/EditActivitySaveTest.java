/*
 * Drives the editor's save end to end under Robolectric with a test MediaStore provider. setUp
 * writes two small pictures, registers a two-board project and opens EditActivity on it, and each
 * test then clicks the save button and waits for the gallery row. clickSave primes the stored save
 * count and the click debounce, waitForTheGalleryPng polls the media store until the PNG decodes,
 * and save adds a wait for the ProDialog. The config's rating save counts decide whether the
 * rating dialog follows a save. tearDown releases the renderers, deletes every file the class
 * wrote and resets the singletons and counters that later tests read.
 */
package com.welnolix.background.remover.activity;

import static com.welnolix.background.remover.TestWaits.allowClick;
import static com.welnolix.background.remover.TestWaits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.dialog.AutoDismissDialog;
import com.welnolix.background.remover.dialog.SaveProgressDialog;
import com.welnolix.background.remover.dialog.ProDialog;
import com.welnolix.background.remover.dialog.RateDialog;
import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.model.Media.MediaFolder;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.service.MediaScanner;
import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.background.remover.widget.export.CoverGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.MediaStoreProvider;

/** Save: the editor's save button, from the project JSON to the dialogs that follow. */
@RunWith(RobolectricTestRunner.class)
public class EditActivitySaveTest {
    /**
     * The project the editor opens; tearDown deletes its data folder by its id.
     */
    private ProjectModel model;
    private ActivityController<EditActivity> controller;
    /**
     * Files for tearDown to delete: the two pictures from setUp, plus the gallery PNG once
     * waitForTheGalleryPng has found it.
     */
    private final List<File> written = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Installed before the editor opens, so the resolver queries in waitForTheGalleryPng have
        // a MediaStore provider to answer them.
        MediaStoreProvider.install();
        // Clearing the singleton keeps projects an earlier test registered out of this test's
        // manager.
        ReflectionHelpers.setStaticField(ProjectManager.class, "instance", null);
        List<MediaInfo> pictures = new ArrayList<>();
        // One 40×20 picture per colour gives a project with two boards, which the first test
        // checks; the file name carries the colour's int value, so the two names differ.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + color + ".png");
            Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            assertTrue(BitmapUtil.writeBitmapToFile(picture, file.getPath()));
            written.add(file);
            MediaInfo info = new MediaInfo(file.getPath(), 0);
            // The cut keeps the middle of each picture: it starts at (10, 5) and is 20 wide and 10
            // high, half of each side.
            info.setCutInfo(new CutInfo(10, 5, 20, 10));
            pictures.add(info);
        }
        // As the eraser's Done: the project is registered, then the editor opens it.
        model = ProjectModel.createProjectByCutInfo(pictures);
        ProjectManager.getInstance().addProject(model);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("project_id", model.getProjectId());
        // setup() runs create, start and resume, but the board can arrive after that, so until
        // runs the looper until a current board exists.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        until("the project loaded", () -> controller.get().getCurrentBoard() != null);
    }

    @After
    public void tearDown() {
        // As in EditActivityTest: without a surface the canvas never reports its release.
        controller.get().drawBoardController.release();
        ((CoverGenerator) ReflectionHelpers.getField(controller.get(), "projectMonitor")).stop();
        controller.pause().stop().destroy();
        // The data folder holds the JSON and renders the save writes; deleting it keeps the first
        // test's 'does not exist yet' checks true for later runs.
        FileUtils.deleteFile(ProjectModel.getDataPath(model.getProjectId()));
        for (File file : written) {
            file.delete();
        }
        ReflectionHelpers.setStaticField(ProjectManager.class, "instance", null);
        // The counters live in prefs that outlast the test; the first test expects saveClickNum to
        // go from 0 to exactly 1.
        StatusPrefs.getInstance().setSaveClickNum(0);
        StatusPrefs.getInstance().setClickSaveAllCount(0);
    }

    /**
     * Fetches the config through SourceManager's callback and runs the looper until the callback
     * has fired, so a test can read the rating save counts before clicking.
     */
    private static Config config() throws InterruptedException {
        AtomicReference<Config> config = new AtomicReference<>();
        SourceManager.getInstance().getConfig(config::set);
        until("the config", () -> config.get() != null);
        return config.get();
    }

    /**
     * Robolectric keeps every dialog shown so far, so this is also true for a dialog that has
     * since closed, such as one that dismisses itself.
     */
    private static boolean shown(Class<?> type) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return true;
            }
        }
        return false;
    }

    private void clickSave(int saveCount) {
        // The stored count is set one below saveCount, the count this click is meant to make (for
        // 5 it stores 4); allowClick then clears the click debounce so the click is not dropped.
        StatusPrefs.getInstance().setClickSaveAllCount(saveCount - 1);
        allowClick();
        controller.get().findViewById(R.id.ivSave).performClick();
    }

    /**
     * Waits for one PNG, named by its time, in the gallery's DCIM/BackgroundRemover that decodes at
     * the first board's size.
     */
    private File waitForTheGalleryPng() throws Exception {
        ContentResolver resolver = controller.get().getContentResolver();
        DrawBoard first = controller.get().project.boards.get(0);
        AtomicReference<File> file = new AtomicReference<>();
        until("the PNG in the gallery", () -> {
            Uri saved;
            // Only rows under DCIM/BackgroundRemover count; with none yet the save has not
            // inserted its row, and the poll goes on.
            try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{"DCIM/BackgroundRemover"}, null)) {
                if (!c.moveToFirst()) {
                    return false;
                }
                // Once a row exists there must be exactly one, and its display name must be 17
                // digits followed by .png.
                assertEquals(1, c.getCount());
                assertTrue(c.getString(1), c.getString(1).matches("\\d{17}\\.png"));
                // The DATA path goes into written so tearDown deletes the PNG.
                file.set(new File(c.getString(2)));
                if (!written.contains(file.get())) {
                    written.add(file.get());
                }
                saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
            // The row can exist before its bytes are complete: a failed open or decode, or a size
            // other than the first board's original width and height, returns false and the poll
            // tries again.
            try (InputStream in = resolver.openInputStream(saved)) {
                Bitmap png = BitmapFactory.decodeStream(in);
                return png != null && png.getWidth() == first.getOriW() && png.getHeight() == first.getOriH();
            } catch (IOException | RuntimeException stillWriting) {
                return false;
            }
        });
        return file.get();
    }

    /**
     * In these tests a save counts as done once the PNG is in the gallery and a ProDialog has been
     * shown.
     */
    private File save(int saveCount) throws Exception {
        clickSave(saveCount);
        File png = waitForTheGalleryPng();
        until("the other-app dialog", () -> shown(ProDialog.class));
        return png;
    }

    @Test
    public void saveWritesTheProjectRendersEveryBoardAndPutsOnePngInTheGallery() throws Exception {
        // Two boards, one per picture; before the save neither the project JSON nor any board
        // render exists, so the checks after it show that the save wrote them.
        List<DrawBoard> boards = controller.get().project.boards;
        assertEquals(2, boards.size());
        assertFalse(new File(model.getJsonPath()).exists());
        for (DrawBoard board : boards) {
            assertFalse(new File(board.getExportResultPath()).exists());
        }

        // The first save count that the config lists for the rating prompt.
        File png = save(config().getSaveRatingTime()[0]);

        // One click adds exactly one to saveClickNum.
        assertEquals(1, StatusPrefs.getInstance().getSaveClickNum());
        assertTrue(new File(model.getJsonPath()).exists());
        assertTrue(new File(model.getModelJsonPath()).exists());
        for (DrawBoard board : boards) {
            assertTrue(new File(board.getExportResultPath()).exists());
        }
        // A save at a count the config lists shows the rating dialog as well as the auto-dismiss
        // dialog.
        assertTrue(shown(AutoDismissDialog.class));
        assertTrue(shown(RateDialog.class));
        // The album lists the new picture in its folder.
        AtomicReference<List<MediaFolder>> folders = new AtomicReference<>();
        // Scans the album through MediaScanner's callback; the PNG counts as listed only if it is
        // found in the folder named BackgroundRemover at the path the gallery row gave.
        MediaScanner.scanFolders(folders::set);
        until("the album's folders", () -> folders.get() != null);
        boolean listed = false;
        for (MediaFolder folder : folders.get()) {
            for (MediaItem item : folder.getMediaItems()) {
                listed |= folder.getFolderName().equals("BackgroundRemover") && item.getPath().equals(png.getPath());
            }
        }
        assertTrue(listed);
    }

    @Test
    public void aSaveCountTheConfigDoesNotListAsksNoRating() throws Exception {
        int[] listed = config().getSaveRatingTime();

        // One past the last listed count: with a list of {3, 5} this click is the 6th save, which
        // the list does not hold.
        save(listed[listed.length - 1] + 1);

        assertTrue(shown(AutoDismissDialog.class));
        assertFalse(shown(RateDialog.class));
    }

    @Test
    public void leavingTheEditorDuringTheSaveStillSavesThePicture() throws Exception {
        // A first save; the editor finishes only once the progress dialog is up, so the save is
        // already under way.
        clickSave(1);
        until("the progress dialog", () -> shown(SaveProgressDialog.class));

        controller.get().finish();

        // The PNG still arrives; 2 s more of looper time gives any later dialog step time to run,
        // yet neither the auto-dismiss dialog nor the ProDialog appears for the finished editor.
        waitForTheGalleryPng();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown(AutoDismissDialog.class));
        assertFalse(shown(ProDialog.class));
    }

    @Test
    public void leavingTheEditorBeforeTheProgressDialogShowsStillSavesThePicture() throws Exception {
        // The looper is not run between the click and finish, so the posted save step has not run
        // yet when the editor finishes.
        clickSave(1);
        // Before the posted save step shows its progress dialog, which a finishing editor skips.
        controller.get().finish();

        File png = waitForTheGalleryPng();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The picture is written even though no progress or result dialog was shown.
        assertTrue(png.exists());
        assertFalse(shown(SaveProgressDialog.class));
        assertFalse(shown(AutoDismissDialog.class));
    }
}
