/*
 * Saves projects through ProjectManager, then clears its singleton by reflection and loads again
 * to imitate the next start of the app. load blocks on a latch until the loadProjects callback
 * hands over the list. idsJson reads the saved id list, and the tests poll it because the writes
 * end off the test thread. One test round-trips a cutout project and checks its layout; the other
 * shows that an id whose folder has no model file is dropped and its folder deleted.
 */
package com.welnolix.background.remover.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.ImageMaterial;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.utils.graphics.AreaF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The project save, read back by a new ProjectManager as on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {

    /**
     * The callback may arrive on another thread, so the list passes through an AtomicReference and
     * the test fails if it takes longer than 10 s.
     */
    private static List<ProjectModel> load(ProjectManager manager) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<List<ProjectModel>> result = new AtomicReference<>();
        manager.loadProjects(list -> {
            result.set(list);
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /** Drops the in-memory manager, as a new start of the app does. */
    private static void restart() throws Exception {
        // Nulls the private static instance, so the next getInstance builds a fresh manager that
        // reads from disk.
        Field field = ProjectManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static String idsJson() throws Exception {
        File file = new File(StoragePaths.getInstance().getJsonsDir() + "projects_id.json");
        // Gives "" when the file is missing, so a contains check during polling is simply false.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void cutoutProjectIsSavedAndFoundAgain() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick.png").getPath();
        // A 400 x 200 red picture written to the files dir is the media the project refers to.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        assertTrue(BitmapUtil.writeBitmapToFile(picture, path));
        MediaInfo info = new MediaInfo(path, 0);
        assertTrue(info.isOk());
        // A 200 x 100 cut at (100, 50), which is a 2:1 aspect.
        info.setCutInfo(new CutInfo(100, 50, 200, 100));

        ProjectModel model = ProjectModel.createProjectByCutInfo(Collections.singletonList(info));
        // The eraser's Done registers the project; the editor's save writes it.
        load(ProjectManager.getInstance());
        ProjectManager.getInstance().addProject(model);
        model.saveInfo(model.getProject());
        // Polls for up to 10 s until the project id shows up in projects_id.json, and continues
        // either way.
        long deadline = System.currentTimeMillis() + 10000;
        while (!idsJson().contains(String.valueOf(model.getProjectId())) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        restart();
        AtomicReference<ProjectModel> found = new AtomicReference<>();
        Callback<ProjectModel> callback = found::set;
        // Searches the list that the freshly built manager loaded from disk.
        ProjectManager.findProject(model.getProjectId(), callback, load(ProjectManager.getInstance()));
        assertNotNull(found.get());
        // A different object, so the data really came from the saved files.
        assertNotSame(model, found.get());
        assertEquals(1, found.get().getDrawBoardCount());
        DrawBoard saved = model.getProject().boards.get(0);
        DrawBoard board = found.get().getProject().boards.get(0);
        assertEquals(saved.boardId, board.boardId);
        assertEquals(saved.sizeParams, board.sizeParams);
        assertEquals(saved.canvasBg.pureColor, board.canvasBg.pureColor);
        assertEquals(saved.canvasBg.getVisibleParams(), board.canvasBg.getVisibleParams());
        assertEquals(saved.materials, board.materials);
        // The 2:1 cut takes 85% of the width of the 1280 x 1280 board, centred.
        ImageMaterial image = (ImageMaterial) board.materials.get(0);
        // 1280 × 0.85 = 1088 wide and 1088 / 2 = 544 high, giving x = (1280 − 1088) / 2 = 96 and y
        // = (1280 − 544) / 2 = 368.
        AreaF area = image.getVisibleParams().area;
        assertEquals(1088, area.w, 0.01);
        assertEquals(544, area.h, 0.01);
        assertEquals(96, area.x, 0.01);
        assertEquals(368, area.y, 0.01);
        assertEquals(path, image.getMediaInfo().filePath);
        // The cut width stays 200 while the media width stays the full 400 of the picture.
        assertEquals(200, image.getMediaInfo().cutInfo.cutW);
        assertEquals(400, image.getMediaInfo().w);
    }

    @Test
    public void idWithoutModelFileIsDropped() throws Exception {
        // Starts from a fresh manager, whatever the earlier test left behind.
        restart();
        load(ProjectManager.getInstance());
        ProjectModel model = ProjectModel.createProjectByCutInfo(Collections.emptyList());
        ProjectManager.getInstance().addProject(model);
        long deadline = System.currentTimeMillis() + 10000;
        while (!idsJson().contains(String.valueOf(model.getProjectId())) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Fails here if the id was never written within the deadline.
        assertTrue(idsJson().contains(String.valueOf(model.getProjectId())));
        // A folder left behind without its model_info.json.
        File folder = new File(ProjectModel.getDataPath(model.getProjectId()));
        // mkdirs creates the project folder with a directory named cover_0.png inside it, but no
        // model_info.json.
        assertTrue(new File(folder, "cover_0.png").mkdirs());

        restart();
        // Starts non-null, so a null afterwards proves the callback reported that nothing was
        // found.
        AtomicReference<ProjectModel> found = new AtomicReference<>(model);
        Callback<ProjectModel> callback = found::set;
        ProjectManager.findProject(model.getProjectId(), callback, load(ProjectManager.getInstance()));
        assertEquals(null, found.get());
        // The folder is removed off the test thread, so its deletion is polled for up to 10 s.
        deadline = System.currentTimeMillis() + 10000;
        while (folder.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(folder.exists());
    }
}
