/*
 * Builds a BoardRenderer and waits for it to be ready, then binds a one-picture project into an
 * EditView in a bare activity with a listener that records picks, and takes the canvas it creates.
 * Tests send synthetic touch events at view positions converted from canvas coordinates, and idle
 * the main looper after each event. frame finds the ItemPosEditView selection frame anywhere under
 * the canvas, which does not exist before the first pick. The tests cover tap-to-select, a drag, a
 * pinch with rotation, a two-finger pan and a tap on empty space.
 */
package com.welnolix.background.remover.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.TestProjects;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.pxcanvas.itempos.ItemPosEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The editor's canvas: a board bound through EditView, its item selected, moved, scaled and rotated by touch. */
@RunWith(RobolectricTestRunner.class)
public class EditViewTest {
    private BoardRenderer renderer;
    private PxCanvasView canvas;
    private MaterialBase item;
    /**
     * Listener calls in order, as "picked <id>" or "empty".
     */
    private final List<String> picks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        renderer = new BoardRenderer();
        CountDownLatch ready = new CountDownLatch(1);
        // The renderer is used only after its init callback fires, and the test fails if that
        // takes over 10 s.
        renderer.init(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));

        Project project = TestProjects.redPicture().getProject();
        item = project.boards.get(0).materials.get(0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditView editView = new EditView(activity, null);
        activity.setContentView(editView);
        // Runs the pending layout of the new content view before the session is bound.
        shadowOf(Looper.getMainLooper()).idle();
        editView.setupSession(project, renderer, new ItemPickListener() {
            @Override
            public void onItemPicked(PxCanvasView canvasView, ItemBase picked) {
                picks.add("picked " + picked.id);
            }

            @Override
            public void onEmptyPicked(PxCanvasView canvasView) {
                picks.add("empty");
            }

            @Override
            public void onReleased() {
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        canvas = editView.getEditPanel();
        assertNotNull(canvas);
        assertSame(project.boards.get(0), canvas.getDrawBoard());
    }

    @After
    public void tearDown() {
        // Each test builds its own renderer in setUp, so each one is released after its test.
        renderer.release();
    }

    /**
     * Takes x, y pairs, one per pointer, with ids 0..n−1; a single trailing value is ignored
     * because n = length / 2.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(int action, float... xy) {
        // The idle lets work posted by the canvas finish before the next event or assertion.
        canvas.dispatchTouchEvent(event(action, xy));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private AreaF area() {
        return item.getVisibleParams().area;
    }

    private float viewX(float canvasX) {
        return canvas.canvasToViewX(canvasX);
    }

    private float viewY(float canvasY) {
        return canvas.canvasToViewY(canvasY);
    }

    /**
     * Depth-first search that returns the first frame found, or null.
     */
    private static ItemPosEditView frame(View view) {
        if (view instanceof ItemPosEditView) return (ItemPosEditView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ItemPosEditView found = frame(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tapSelectsTheItemAndADragMovesItsArea() {
        float cx = viewX(area().cx());
        float cy = viewY(area().cy());
        float x = area().x;
        float y = area().y;
        // No selection frame exists before the first pick.
        assertNull(frame(canvas));

        tap(cx, cy);
        assertEquals(Collections.singletonList("picked " + item.id), picks);
        assertEquals(View.VISIBLE, frame(canvas).getVisibility());

        // Down, two moves and up add up to a drag of (40, 30) in view pixels.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(MotionEvent.ACTION_MOVE, cx + 40, cy + 30);
        touch(MotionEvent.ACTION_UP, cx + 40, cy + 30);
        // The board is shown at its preview size, so a view pixel is a canvas unit.
        assertEquals(x + 40, area().x, 0.5);
        assertEquals(y + 30, area().y, 0.5);
        // The drag does not report another pick.
        assertEquals(1, picks.size());
    }

    @Test
    public void twoFingersScaleAndRotateTheItem() {
        float cx = viewX(area().cx());
        float cy = viewY(area().cy());
        float w = area().w;
        float h = area().h;
        tap(cx, cy);

        // The fingers start 40 px either side of the centre, then spread to 60 and turn 20 degrees.
        touch(MotionEvent.ACTION_DOWN, cx - 40, cy);
        // Puts the second pointer down at index 1, which is stored in the action's pointer-index
        // bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 40, cy, cx + 40, cy);
        // At step 4 the radius is 60 and the angle 20°, so the spread has grown 60 / 40 = 1.5
        // times.
        for (int step = 1; step <= 4; step++) {
            double angle = Math.toRadians(5 * step);
            float r = 40 + 5 * step;
            float dx = (float) (r * Math.cos(angle));
            float dy = (float) (r * Math.sin(angle));
            touch(MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        assertEquals(w * 1.5f, area().w, 1);
        assertEquals(h * 1.5f, area().h, 1);
        // Rotation starts once 6 degrees have built up, so the first step's 5 are not applied.
        assertEquals(15, area().r, 0.5);
        // The fingers stay symmetric about the centre, so the item's centre does not move.
        assertEquals(cx, viewX(area().cx()), 1);
        assertEquals(cy, viewY(area().cy()), 1);
    }

    @Test
    public void twoFingersMovedTogetherPanTheItem() {
        float cx = viewX(area().cx());
        float cy = viewY(area().cy());
        float x = area().x;
        float y = area().y;
        float w = area().w;
        tap(cx, cy);

        // Both fingers move by the same amount, so only the midpoint moves: a pan, no pinch.
        touch(MotionEvent.ACTION_DOWN, cx - 40, cy);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 40, cy, cx + 40, cy);
        // The midpoint moves by (20, 10) and then by (40, 30), while the 80 px gap stays, so the
        // width does not change.
        touch(MotionEvent.ACTION_MOVE, cx - 20, cy + 10, cx + 60, cy + 10);
        touch(MotionEvent.ACTION_MOVE, cx, cy + 30, cx + 80, cy + 30);
        assertEquals(x + 40, area().x, 0.5);
        assertEquals(y + 30, area().y, 0.5);
        assertEquals(w, area().w, 0.5);
    }

    @Test
    public void tapOnNothingClearsTheSelection() {
        tap(viewX(area().cx()), viewY(area().cy()));
        assertEquals(View.VISIBLE, frame(canvas).getVisibility());

        // Inside the board, above the item.
        tap(viewX(area().cx()), viewY(area().y / 2));
        // The second tap adds "empty" after the first pick, and the frame is hidden.
        assertEquals(2, picks.size());
        assertEquals("empty", picks.get(1));
        assertEquals(View.GONE, frame(canvas).getVisibility());
    }
}
