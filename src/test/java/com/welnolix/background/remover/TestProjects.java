package com.welnolix.background.remover;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.edit.OperationListener;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** Test projects: one photo's cutout on one board, made as the picker hands it to ProjectModel. */
public final class TestProjects {
    /** A 400×200 photo with no file behind it, its subject at (100, 50), 200×100. */
    public static Project oneCutout() {
        MediaInfo cutout = new MediaInfo();
        // The same path serves as the photo and its cutout. Only the model's numbers are used
        // here.
        cutout.filePath = cutout.cutoutPath = "/cutout.png";
        cutout.w = 400;
        cutout.h = 200;
        // x, y, width, height: the subject spans (100, 50) to (300, 150), inside the 400×200
        // photo.
        cutout.setCutInfo(new CutInfo(100, 50, 200, 100));
        return ProjectModel.createProjectByCutInfo(Collections.singletonList(cutout)).getProject();
    }

    /** A red 200×100 picture written to the app's files as cut.png, all of it the subject. */
    public static ProjectModel redPicture() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.png").getPath();
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Asserted so that a failed write stops the test here, not at a later read of cut.png.
        assertTrue(BitmapUtil.writeBitmapToFile(picture, path));
        MediaInfo info = new MediaInfo(path, 0);
        // The cut covers the whole 200×100 picture.
        info.setCutInfo(new CutInfo(0, 0, 200, 100));
        return ProjectModel.createProjectByCutInfo(Collections.singletonList(info));
    }

    /** The project's hub, with a listener that ignores the changes, as the panel tests drive it. */
    public static OperatorHub quietHub(Project project) {
        // The callbacks do nothing, so changes land in the project only and nothing is redrawn.
        return new OperatorHub(project, new OperationListener() {
            @Override
            public void notifySizeChanged(int boardId, SizeParams size) {
            }

            @Override
            public void notifyBackgroundChanged(int boardId, CanvasBg canvasBg) {
            }

            @Override
            public void notifyItemChanged(int boardId, ItemBase item) {
            }
        });
    }
}
