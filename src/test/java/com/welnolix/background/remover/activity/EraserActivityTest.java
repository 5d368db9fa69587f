/*
 * Drives the eraser screen under Robolectric, starting it with a MediaInfo that cutMediaInfo
 * builds from a photo and its cropped cut PNG in the app's files dir. Each test that uses the
 * screen calls open first: it waits for the layout, hands the eraser's TextureView a surface by
 * calling its listener directly, and waits for one rendered frame. stroke then simulates a drag
 * and waits for the undo step, on which the undo, redo, back and Done checks build. tearDown
 * destroys the screen and clears the ProjectManager singleton between tests.
 */
package com.welnolix.background.remover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.project.ImageDrawBoard;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.MediaMaterial;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.widget.EraserView;
import com.welnolix.background.remover.widget.export.RootLayerRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The eraser screen, opened with a MediaInfo as the cutout hands it over. */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    /**
     * Set by open or by the no-extra test; tearDown reads it to decide whether the screen still
     * needs destroying.
     */
    private ActivityController<EraserActivity> controller;
    private EraserActivity activity;
    /**
     * Kept so stroke can pass onSurfaceTextureUpdated the same surface that open handed to
     * onSurfaceTextureAvailable.
     */
    private SurfaceTexture surface;

    @After
    public void tearDown() {
        // withoutAnExtraItShowsErrorAndFinishes destroys its own controller, so the isDestroyed
        // check keeps the lifecycle from being driven a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Runs whatever the destroy posted to the main thread before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Done registers a project with the shared manager.
        ReflectionHelpers.setStaticField(ProjectManager.class, "instance", null);
    }

    /**
     * A photo and its cut PNG as the cutout leaves them: the photo's opaque middle on a transparent
     * border, cropped to its opaque bounds, with the bounds as the cut info.
     */
    static MediaInfo cutMediaInfo() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String photo = new File(dir, "photo.png").getPath();
        Bitmap picture = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        assertTrue(BitmapUtil.writeBitmapToFile(picture, photo));

        // A new ARGB_8888 bitmap starts fully transparent, so only this loop makes pixels opaque:
        // x 50 to 149 and y 40 to 119, a 100 by 80 block at (50, 40) in the 200 by 160 frame.
        Bitmap cut = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        for (int y = 40; y < 120; y++) {
            for (int x = 50; x < 150; x++) {
                cut.setPixel(x, y, Color.BLUE);
            }
        }
        // cropToOpaqueBounds fills this rect as well as returning the cropped bitmap, and its
        // whole-number fields become the CutInfo below.
        CropRect crop = new CropRect();
        Bitmap cropped = BitmapUtil.cropToOpaqueBounds(cut, crop, true);
        String cutPath = new File(dir, "photo_cut.png").getPath();
        assertTrue(BitmapUtil.writeBitmapToFile(cropped, cutPath));
        MediaInfo info = new MediaInfo(new MediaItem(photo, photo), cutPath);
        info.setCutInfo(new CutInfo(crop.xInt(), crop.yInt(), crop.wInt(), crop.hInt()));
        return info;
    }

    private EraserView eraserView() {
        EraserActivity a = activity;
        // The EraserView is taken as the first child of mainContainer; the cast fails if anything
        // else sits there.
        ViewGroup container = a.findViewById(R.id.mainContainer);
        return (EraserView) container.getChildAt(0);
    }

    /**
     * Depth-first search that returns the first TextureView in child order, or null when there is
     * none.
     */
    private static TextureView findTexture(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView t = findTexture(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens the screen and hands the eraser's TextureView a surface, as the window would. */
    private void open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class);
        intent.putExtra("mediaInfo", cutMediaInfo());
        // setup drives create, start and resume, so the activity is on screen before the wait
        // below.
        controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
        activity = controller.get();
        // The eraser's TextureView can appear only after setup returns, so the test polls rather
        // than searching once.
        TestWaits.until("the eraser layout", () -> findTexture(eraserView()) != null);
        TextureView texture = findTexture(eraserView());
        surface = new SurfaceTexture(0);
        // The sizes passed are the texture's layout params, the same width and height that opens
        // later compares with the image aspect.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getLayoutParams().width, texture.getLayoutParams().height);
        // The first frame drawn on the surface, on the render thread.
        CountDownLatch drawn = new CountDownLatch(1);
        // brushRenderer is a private EraserView field read by reflection; the latch counts down in
        // the renderFrame callback, and if no frame arrives within 15 seconds assertTrue fails the
        // test.
        RootLayerRenderer renderer = ReflectionHelpers.getField(eraserView(), "brushRenderer");
        renderer.renderFrame(false, drawn::countDown);
        assertTrue(drawn.await(15, TimeUnit.SECONDS));
    }

    private ImageDrawBoard board() {
        // imageDrawBoard is a private field of the activity; its eraserParams expose mode, sizePro
        // and the current cutoutPath.
        return ReflectionHelpers.getField(activity, "imageDrawBoard");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks the eraser, drags a finger across the image and lets the frame reach the surface. */
    private String stroke() throws InterruptedException {
        // The Eraser button is clicked first so the drag erases rather than restores.
        activity.findViewById(R.id.btnEraser).performClick();
        EraserView view = eraserView();
        // The finger goes down at (100, 150) and moves 40 px right and 20 px down twice before
        // lifting at (180, 190).
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_MOVE, 140, 170);
        touch(view, MotionEvent.ACTION_MOVE, 180, 190);
        // While the finger is down the loupe shows and each frame is captured into it.
        TextureView.SurfaceTextureListener frames = findTexture(view).getSurfaceTextureListener();
        frames.onSurfaceTextureUpdated(surface);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The loupe is taken as the last child of the content view.
        View loupe = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, loupe.getVisibility());
        touch(view, MotionEvent.ACTION_UP, 180, 190);
        assertEquals(View.GONE, loupe.getVisibility());
        // A second frame update after the lift lets the finished stroke reach the surface; the
        // undo button turns selected only once the step is stored.
        frames.onSurfaceTextureUpdated(surface);
        TestWaits.until("the undo step", () -> activity.findViewById(R.id.ivUndo).isSelected());
        // After the step, cutoutPath points at the new stroke file instead of the original cut
        // PNG.
        return board().eraserParams.mediaInfo.cutoutPath;
    }

    @Test
    public void opens() throws Exception {
        open();
        assertFalse(activity.isFinishing());
        // The image is fitted into the eraser view at its own aspect, and the panel is in the bar.
        TextureView texture = findTexture(eraserView());
        MediaInfo info = board().eraserParams.mediaInfo;
        // fixedA is compared with the texture's width over height, within 0.02 to allow for
        // rounding to whole pixels.
        assertEquals(info.fixedA(), (double) texture.getLayoutParams().width / texture.getLayoutParams().height, 0.02);
        assertTrue(activity.findViewById(R.id.btnEraser).isShown());
    }

    @Test
    public void strokeAddsAnUndoStepThatUndoAndRedoMove() throws Exception {
        open();
        String cut = board().eraserParams.mediaInfo.cutoutPath;
        String stroke = stroke();
        // Each stroke is written as its own file under images/eraser/.
        assertTrue(stroke.startsWith(StoragePaths.getInstance().getImagesDir() + "eraser/"));

        View undo = activity.findViewById(R.id.ivUndo);
        View redo = activity.findViewById(R.id.ivRedo);
        // An undo while the stroke file is still being written waits for it.
        undo.performClick();
        TestWaits.until("the undo", () -> !undo.isSelected());
        // Undo leaves the stroke file on disk, so redo can point at it again.
        assertTrue(new File(stroke).exists());
        // With one step undone there is nothing left to undo, so undo is unselected and redo
        // selected.
        assertTrue(redo.isSelected());
        assertEquals(cut, board().eraserParams.mediaInfo.cutoutPath);

        // Redo is asserted straight away, with no wait.
        redo.performClick();
        assertTrue(undo.isSelected());
        assertFalse(redo.isSelected());
        assertEquals(stroke, board().eraserParams.mediaInfo.cutoutPath);
    }

    @Test
    public void modeAndSizeControlsChangeTheBoardParams() throws Exception {
        open();
        activity.findViewById(R.id.btnRestore).performClick();
        // Restore sets mode 1 and Eraser sets mode 0.
        assertEquals(1, board().eraserParams.mode);
        activity.findViewById(R.id.btnEraser).performClick();
        assertEquals(0, board().eraserParams.mode);

        SeekBar size = activity.findViewById(R.id.sbSize);
        // The listener comes from the shadow and is called by hand in the order a drag delivers:
        // start, a change with fromUser true, then stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(size).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(size);
        size.setProgress(80);
        listener.onProgressChanged(size, 80, true);
        listener.onStopTrackingTouch(size);
        assertEquals(80, board().eraserParams.sizePro);
    }

    @Test
    public void backWithEditsAsksAndDiscardsOnConfirm() throws Exception {
        open();
        // The stroke leaves an unsaved edit, so back must ask instead of finishing.
        stroke();
        TestWaits.allowClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneOpensTheEditorWithTheNewProject() throws Exception {
        open();
        // Under Robolectric the mask read back from GL is empty and the canvas does not composite,
        // so the whole photo is kept: the flow is checked here, not the pixels.
        activity.findViewById(R.id.ivDone).performClick();
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity below.
        TestWaits.until("the editor", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // -1 stands in for a missing project_id; no loaded project matches it, so found stays
        // empty and the wait below times out.
        long id = next.getLongExtra("project_id", -1);
        AtomicReference<Object> found = new AtomicReference<>();
        // findProject hands the match to found::set, possibly after this call returns, hence the
        // poll on found.
        ProjectManager.getInstance().loadProjects(list -> ProjectManager.findProject(id, found::set, list));
        TestWaits.until("the project", () -> found.get() != null);
        ProjectModel model = (ProjectModel) found.get();
        assertEquals(id, model.getProjectId());
        // The cut PNG is written under images/cutout/ and the project's image item holds it.
        MediaMaterial item = (MediaMaterial) model.getProject().boards.get(0).materials.get(0);
        assertTrue(item.getMediaInfo().cutoutPath.startsWith(StoragePaths.getInstance().getImagesDir() + "cutout/"));
        assertTrue(new File(item.getMediaInfo().cutoutPath).exists());
    }

    @Test
    public void withoutAnExtraItShowsErrorAndFinishes() {
        // Main, the screen that opens the eraser, is in front while the tip shows.
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The intent carries no mediaInfo extra.
        controller = Robolectric.buildActivity(EraserActivity.class,
                new Intent(host, EraserActivity.class)).setup();
        activity = controller.get();
        // Idling runs the finish and the tip posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        TextView tip = host.getWindow().getDecorView().findViewById(R.id.tvText);
        assertEquals(host.getString(R.string.error), tip.getText().toString());
        // Destroyed here, so tearDown sees isDestroyed and skips it.
        controller.pause().stop().destroy();
    }
}
