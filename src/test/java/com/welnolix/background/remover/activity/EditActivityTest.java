/*
 * Opens EditActivity under Robolectric's native graphics on a project written to disk, then checks
 * the loaded board, the bounce and vibration on item selection, the preview popup, the
 * eyedropper's colour sampling and the error path for an unknown id. setUp builds the 200×100 red
 * picture project, writes it with saveInfo and waits for its model JSON, clearing the
 * ProjectManager singleton before and after, so the editor starts with nothing in memory. open and
 * openSaved build the activity, and touch dispatches one event and then idles the main looper.
 * tearDown stops the renderers by hand, destroys the activity and deletes the project's files.
 */
package com.welnolix.background.remover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestProjects;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.adapter.BlendColorAdapter;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.CoverGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The editor opens a saved project on its board, edits items, previews and picks colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * The project written in setUp; openSaved opens it by its id, and tearDown deletes its data
     * folder by the same id.
     */
    private ProjectModel saved;
    /**
     * Stays null until a test opens the editor, which tearDown checks before cleaning up.
     */
    private ActivityController<EditActivity> controller;

    /**
     * Clears ProjectManager's private static instance by reflection, so projects registered in one
     * step are not held in memory for the next.
     */
    private static void resetProjectManager() throws Exception {
        Field field = ProjectManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        saved = TestProjects.redPicture();
        // Saved as the editor's save writes it; the editor then reads it back from the files.
        resetProjectManager();
        ProjectManager.getInstance().addProject(saved);
        // The model JSON appears only after saveInfo returns, so the wait below must end before
        // the manager is cleared.
        saved.saveInfo(saved.getProject());
        TestWaits.until("the saved model", () -> new File(ProjectModel.getModelJsonPath(saved.getProjectId())).exists());
        // The second reset drops the in-memory project, so the editor has to load it from the
        // written files.
        resetProjectManager();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Under Robolectric the canvas gets no surface, so its release never reports back to
            // stop the renderers as it does on a device.
            EditActivity activity = controller.get();
            // Skipped when the editor never created its board controller.
            if (activity.drawBoardController != null) {
                activity.drawBoardController.release();
                ((CoverGenerator) ReflectionHelpers.getField(activity, "projectMonitor")).stop();
            }
            controller.pause().stop().destroy();
        }
        FileUtils.deleteFile(ProjectModel.getDataPath(saved.getProjectId()));
        resetProjectManager();
    }

    private EditActivity open(long projectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("project_id", projectId);
        // visible() attaches the window, so the views are laid out and the canvas can take touches
        // at view coordinates.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        return controller.get();
    }

    private EditActivity openSaved() throws InterruptedException {
        EditActivity activity = open(saved.getProjectId());
        TestWaits.until("the board", () -> activity.getCurrentBoard() != null);
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event whose down time and event time are the same, with no meta state; idling
        // afterwards runs whatever the touch posted to the main looper.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedProjectOpensOnItsBoard() throws Exception {
        EditActivity activity = openSaved();

        DrawBoard board = activity.getCurrentBoard();
        DrawBoard savedBoard = saved.getProject().boards.get(0);
        // Matching board id, material id and background colour show that the editor loaded the
        // saved project rather than making a new one.
        assertEquals(savedBoard.boardId, board.boardId);
        assertEquals(1, board.materials.size());
        assertEquals(savedBoard.materials.get(0).id, board.materials.get(0).id);
        assertEquals(savedBoard.canvasBg.pureColor, board.canvasBg.pureColor);
        // The background panel is open under the board.
        assertTrue(activity.binding.btnBackground.isSelected());
        assertEquals(View.VISIBLE, activity.binding.panelArea.getVisibility());
    }

    /** Taps the canvas; returns the widest the item grew over the next 400 ms, or 0 with no vibration. */
    private static float tapAndWatch(PxCanvasView canvas, float x, float y, AreaF area) {
        // A down then an up at one point make a tap; a vibration of 50 ms marks a change of
        // selection, and with no vibration the method returns 0 at once.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        if (!shadowOf(vibrator).isVibrating()) {
            return 0;
        }
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        float widest = 0;
        // 40 steps of 10 ms cover 400 ms, longer than the 300 ms bounce, and the largest area.w
        // seen over them is the peak width.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            widest = Math.max(widest, area.w);
        }
        return widest;
    }

    @Test
    public void pickingTheItemBouncesItAndVibratesOnlyWhenTheSelectionChanges() throws Exception {
        EditActivity activity = openSaved();
        PxCanvasView canvas = activity.binding.editView.getEditPanel();
        AreaF area = activity.getCurrentBoard().materials.get(0).getVisibleParams().area;
        float w = area.w;
        // The tap point is the item's centre, converted from canvas to view coordinates.
        float cx = canvas.canvasToViewX(area.cx());
        float cy = canvas.canvasToViewY(area.cy());
        // Frames run only as the clock is moved on, so the bounce can be seen at its peak.
        ShadowChoreographer.setPaused(true);

        // 1 to 1.05 and back over 300 ms.
        assertEquals(w * 1.05f, tapAndWatch(canvas, cx, cy, area), w * 0.005f);
        // After the bounce the width is back to w.
        assertEquals(w, area.w, 0.01f);
        // The same item again: no bounce, no vibration.
        assertEquals(0, tapAndWatch(canvas, cx, cy, area), 0);
        // The repeated tap left the width unchanged.
        assertEquals(w, area.w, 0.01f);
        // After a tap beside the board, the item is picked anew.
        assertEquals(0, tapAndWatch(canvas, 1, 1, area), 0);
        // After the tap at (1, 1) the item is picked anew, so the peak is again 1.05 × w: for w =
        // 200 that is 210, accepted from 209 to 211.
        assertEquals(w * 1.05f, tapAndWatch(canvas, cx, cy, area), w * 0.005f);
    }

    @Test
    public void previewShowsTheBoardAndATapClosesIt() throws Exception {
        EditActivity activity = openSaved();

        // The click opens the preview; the loop runs the looper until the latest popup is showing.
        activity.binding.ivPreview.performClick();
        TestWaits.until("the preview", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The loading dialog is closed once the render is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View photo = popup.getContentView().findViewById(R.id.photoView);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (100, 100) make a tap on the photo view, and a further
        // second of looper time lets the popup close.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(popup.isShowing());
    }

    @Test
    public void pickModeSamplesTheBoardViewAndTheLiftHandsTheColourOn() throws Exception {
        EditActivity activity = openSaved();
        RecyclerView colours = activity.findViewById(R.id.rvColors);
        TestWaits.until("the colours", () -> colours.getAdapter() != null && colours.getAdapter().getItemCount() > 3);
        BlendColorAdapter adapter = (BlendColorAdapter) colours.getAdapter();
        // Index of the first adapter item with colour type 3, which is clicked below as the
        // eyedropper.
        int eyedropper = 0;
        while (adapter.getItem(eyedropper).getColorType() != 3) eyedropper++;
        // One second of looper time, then the debounce is cleared so the click is not dropped as
        // too soon after an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestWaits.allowClick();
        colours.findViewHolderForAdapterPosition(eyedropper).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.binding.pickerLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.colorPickerView.getVisibility());
        // Pick mode shows the picker layout and the picker view and sets the canvas edit mode to
        // 0; the lift below reverses all three, with the mode back at 1.
        assertEquals(0, activity.binding.editView.getEditPanel().getEditMode());

        // Outside the board, where the capture shows the edit view's own grey; the capture is
        // taken in the background, so the finger moves until it has a colour.
        touch(activity.binding.colorPickerView, MotionEvent.ACTION_DOWN, 5, 5);
        // The first move may find no capture yet, which leaves pickedColor at -1; the move at (5,
        // 5) is repeated until the colour changes, which waits out the background capture.
        TestWaits.until("a sampled colour", () -> {
            touch(activity.binding.colorPickerView, MotionEvent.ACTION_MOVE, 5, 5);
            return activity.binding.colorPickerView.pickedColor != -1;
        });
        // The colour sampled at (5, 5) is the edit view's grey, a real pixel because the class
        // runs native graphics.
        assertEquals(0xFFF3F5F8, activity.binding.colorPickerView.pickedColor);
        touch(activity.binding.colorPickerView, MotionEvent.ACTION_UP, 5, 5);

        // Lifting the finger hands the sampled colour to the board's pure background and closes
        // pick mode.
        assertEquals(0xFFF3F5F8, activity.getCurrentBoard().canvasBg.pureColor);
        assertEquals(View.INVISIBLE, activity.binding.pickerLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.colorPickerView.getVisibility());
        assertEquals(1, activity.binding.editView.getEditPanel().getEditMode());
    }

    @Test
    public void unknownProjectShowsErrorAndFinishes() throws Exception {
        // No project has id -1, so the editor shows the error text and finishes; the test waits
        // for isFinishing, then searches the decor view for that text.
        EditActivity activity = open(-1);
        TestWaits.until("the finish", activity::isFinishing);

        assertTrue(TestWaits.hasText(activity.getWindow().getDecorView(), activity.getString(R.string.error)));
    }
}
