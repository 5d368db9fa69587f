package com.welnolix.background.remover.widget.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.ImageMaterial;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoardRendererTest {
    private BoardRenderer renderer;

    @Before
    public void setUp() throws InterruptedException {
        // init reports readiness through its callback, so each test blocks until the renderer is
        // ready and fails after 10 seconds instead of rendering too early.
        renderer = new BoardRenderer();
        CountDownLatch ready = new CountDownLatch(1);
        renderer.init(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Undoes init so that every test gets its own renderer.
        renderer.release();
    }

    /** Two boards of different widths; the first also holds an image item read from a file. */
    private static Project twoBoards() throws IOException {
        // The image item is given only a file path, so a real PNG has to be written first.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "item.png");
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageMaterial item = new ImageMaterial(5, 1, new MediaInfo(png.getPath(), 0));
        item.getVisibleParams().area.setSize(20, 20);

        Project project = new Project();
        for (int id = 1; id <= 2; id++) {
            // Boards are 40x30 and 80x30, which are the bitmap sizes the tests expect for pages 0
            // and 1.
            DrawBoard board = new DrawBoard(1L, id, 40 * id, 30);
            board.canvasBg.pureColor = id == 1 ? Color.RED : Color.BLUE;
            // The background area is kept the same size as its board.
            board.canvasBg.getVisibleParams().area.setSize(40 * id, 30);
            project.boards.add(board);
        }
        project.boards.get(0).materials.add(item);
        return project;
    }

    /** Records what the listener is told, and on which thread. */
    private static class Recorder implements BoardRenderer.ExportListener {
        /**
         * Callbacks arrive on the renderer's thread while the test thread reads the list, so the
         * list is synchronized.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Either finishing or cancelling releases the latch, so a test waits for whichever ending
         * comes.
         */
        final CountDownLatch end = new CountDownLatch(1);
        Runnable onFirstPage;

        @Override
        public void onBoardExported(int index, int total, Bitmap bitmap) {
            events.add(index + "/" + total + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " on " + Thread.currentThread().getName());
            // Runs inside page 0's own callback, so anything done here happens while that page is
            // still being delivered.
            if (index == 0 && onFirstPage != null) {
                onFirstPage.run();
            }
        }

        @Override
        public void onExportFinished() {
            events.add("finished on " + Thread.currentThread().getName());
            end.countDown();
        }

        @Override
        public void onExportCancelled() {
            events.add("cancelled");
            end.countDown();
        }
    }

    @Test
    public void renderProjectExportsEachBoardThenFinishes() throws Exception {
        Recorder recorder = new Recorder();
        renderer.renderProject(twoBoards(), recorder);

        assertTrue(recorder.end.await(20, TimeUnit.SECONDS));
        // Every callback, the final one included, must come on the "Preview Render" thread. The
        // index counts from 0 and the total is the board count.
        assertEquals(Arrays.asList(
                "0/2 40x30 on Preview Render",
                "1/2 80x30 on Preview Render",
                "finished on Preview Render"), recorder.events);
    }

    /** Cancelling during a page lets that page finish and stops before the next one. */
    @Test
    public void cancelStopsBeforeTheNextBoard() throws Exception {
        Recorder recorder = new Recorder();
        recorder.onFirstPage = renderer::cancel;
        renderer.renderProject(twoBoards(), recorder);

        assertTrue(recorder.end.await(20, TimeUnit.SECONDS));
        // "cancelled" takes the place of "finished", and page 1 is never delivered.
        assertEquals(Arrays.asList("0/2 40x30 on Preview Render", "cancelled"), recorder.events);
    }
}
