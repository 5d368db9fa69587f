/*
 * Turns raw MotionEvents into drag, two-finger and tap callbacks for subclasses. handleTouch keeps
 * the current and previous positions of up to two pointers. Each event first fills the current
 * arrays, then calls the matching hook with deltas against the previous ones, and finally copies
 * current into previous so the next move measures from there. One pointer produces onDrag deltas.
 * Two pointers produce midpoint translation, spacing ratio and angle change for onScale, and
 * ACTION_UP reports whether the gesture stayed near its down point.
 */
package com.welnolix.background.remover.widget.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.welnolix.background.remover.utils.graphics.GeometryUtils;

public abstract class TouchGestureHandler {

    /**
     * Position at ACTION_DOWN, kept only so ACTION_UP can decide whether the gesture counts as a
     * tap.
     */
    protected final float[] downPoint = new float[2];
    /**
     * Positions from the previous event. handleTouch overwrites them from the curr arrays after
     * every event, so each move computes its deltas from them.
     */
    protected final float[] prevPrimary = new float[2];
    protected final float[] prevSecondary = new float[2];
    protected final float[] currPrimary = new float[2];
    protected final float[] currSecondary = new float[2];
    /**
     * Pointer ids of the two tracked fingers. When the primary finger lifts, the secondary's id
     * takes its place.
     */
    protected int primaryPointer;
    protected int secondaryPointer;
    private long downTime;

    private boolean tapEnabled = true;

    protected abstract void onDown(float x, float y);

    /**
     * tap is true when the pointer ended within 5 px of its down point on each axis.
     */
    protected abstract void onUp(float x, float y, boolean tap);

    /**
     * Does nothing by default; subclasses override it only if they need to react to a cancel.
     */
    protected void onCancel(float x, float y) {
    }

    /**
     * Single-pointer move.
     */
    protected abstract void onDrag(float x, float y, float dx, float dy);

    /**
     * Two-pointer multi-touch
     */
    protected abstract void onScale(float dx, float dy, float scale,
                                    float rotDegrees);

    /**
     * Returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                primaryPointer = event.getPointerId(0);
                downTime = System.currentTimeMillis();
                // All three arrays start at the down point, so both the first move and the tap
                // test measure from it.
                downPoint[0] = prevPrimary[0] = currPrimary[0] = event.getX(0);
                downPoint[1] = prevPrimary[1] = currPrimary[1] = event.getY(0);
                onDown(currPrimary[0], currPrimary[1]);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger is tracked; a third pointer changes
                // nothing here. The copy at the end moves these values into prev, which gives the
                // first two-finger move a baseline.
                if (pointerCount == 2) {
                    primaryPointer = event.getPointerId(0);
                    secondaryPointer = event.getPointerId(1);
                    currPrimary[0] = event.getX(0);
                    currPrimary[1] = event.getY(0);
                    currSecondary[0] = event.getX(1);
                    currSecondary[1] = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount > 1) {
                    // If the lifted finger was the primary one, the remaining finger's last
                    // position becomes primary. Later single-finger drags then continue from that
                    // position instead of jumping.
                    if (event.getPointerId(event.getActionIndex()) == primaryPointer) {
                        currPrimary[0] = currSecondary[0];
                        currPrimary[1] = currSecondary[1];
                        primaryPointer = secondaryPointer;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positions are read by event index 0 and 1, not by the stored pointer ids.
                currPrimary[0] = event.getX(0);
                currPrimary[1] = event.getY(0);
                if (pointerCount > 1) {
                    currSecondary[0] = event.getX(1);
                    currSecondary[1] = event.getY(1);
                    // Translation is the shift of the midpoint between the fingers. For example, a
                    // previous midpoint of (100, 100) and a current one of (110, 90) give dx = 10
                    // and dy = -10.
                    float prevMx = (prevPrimary[0] + prevSecondary[0]) / 2;
                    float prevMy = (prevPrimary[1] + prevSecondary[1]) / 2;
                    float currMx = (currPrimary[0] + currSecondary[0]) / 2;
                    float currMy = (currPrimary[1] + currSecondary[1]) / 2;
                    float dx = (currMx - prevMx);
                    float dy = (currMy - prevMy);
                    float prevSd =
                            GeometryUtils.distanceBetween(prevPrimary[0], prevPrimary[1],
                                    prevSecondary[0], prevSecondary[1]);
                    float currSd =
                            GeometryUtils.distanceBetween(currPrimary[0], currPrimary[1],
                                    currSecondary[0], currSecondary[1]);
                    // Ratio of finger spacing for this event alone, not since the gesture began. A
                    // spacing growing from 200 px to 220 px gives scale 1.1.
                    float scale = currSd / prevSd;
                    float prevAngle = GeometryUtils.angleBetween(prevPrimary[0], prevPrimary[1],
                            prevSecondary[0], prevSecondary[1]);
                    float currAngle =
                            GeometryUtils.angleBetween(currPrimary[0], currPrimary[1],
                                    currSecondary[0], currSecondary[1]);

                    // Keeps the angle change small when the line between the fingers crosses the
                    // ±180 seam. For example, prev 170 and current -175 make current 185, so ddeg
                    // is 15 rather than -345.
                    if ((prevAngle > 90.0 && currAngle < -90.0))
                        currAngle += 360.0;
                    else if ((prevAngle < -90.0 && currAngle > 90.0))
                        currAngle -= 360.0;
                    float ddeg = (currAngle - prevAngle);
                    // onScale is skipped when the fingers neither moved, nor changed spacing, nor
                    // turned by more than 1e-6.
                    if ((dx != 0.0f || dy != 0.0f)
                            || (Math.abs(scale - 1.0f) > 1e-6f)
                            || (Math.abs(ddeg) > 1e-6f))
                        onScale(dx, dy, scale, ddeg);
                } else {
                    float dx = currPrimary[0] - prevPrimary[0];
                    float dy = currPrimary[1] - prevPrimary[1];
                    // onDrag receives the previous position as x and y, together with the delta to
                    // the new one.
                    if (dx != 0.0f || dy != 0.0f)
                        onDrag(prevPrimary[0], prevPrimary[1], dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                long elapsedTime = System.currentTimeMillis() - downTime;
                // The time bound only rejects gestures longer than Integer.MAX_VALUE ms, so in
                // practice movement decides the tap. A down at (100, 100) and an up at (104, 97)
                // is a tap; an up at (106, 100) is not.
                boolean isTap = tapEnabled && elapsedTime <= Integer.MAX_VALUE
                        && Math.abs(currPrimary[0] - downPoint[0]) <= 5
                        && Math.abs(currPrimary[1] - downPoint[1]) <= 5;
                onUp(currPrimary[0], currPrimary[1], isTap);
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancel(event.getX(), event.getY());
                break;
        }
        // prevSecondary is refreshed only while a second pointer is present. Otherwise it keeps
        // its last value until the next ACTION_POINTER_DOWN reseeds it.
        if (pointerCount > 1)
            System.arraycopy(currSecondary, 0, prevSecondary, 0, 2);
        System.arraycopy(currPrimary, 0, prevPrimary, 0, 2);
        return true;
    }
}
