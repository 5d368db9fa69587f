/*
 * Moves, scales and rotates a target view inside a container, keeping width divided by height
 * equal to aspectRatio. A single finger that goes down on the target (containsPoint) scales and
 * rotates it around the center taken at touch down. Otherwise one finger drags the target, and two
 * fingers move, scale and rotate it through onScale. Each change passes through snapping to the
 * container center, to right angles and to a snap size, then goes to the subclass's
 * applyTransform, after which updateGuides shows or removes a GuideLineView. attachTo with a
 * non-null container and setAspectRatio with a non-zero ratio must come first, because onDrag and
 * onScale read the container unchecked and heights divide by the ratio.
 */
package com.welnolix.background.remover.widget.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.util.VibratorUtils;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.widget.guide.GuideLineView;

import java.util.concurrent.TimeUnit;

/**
 * Handles touch events for a rectangular view, providing operations of moving and scaling
 * meanwhile the rectangle always keeps its aspect ratio.
 */

public abstract class TransformTouchHandler<V extends View> extends TouchGestureHandler {

    /**
     * SNAP_DISTANCE is 3 dp in pixels: how close the target's center must come to the container's
     * center to snap.
     */
    private static final int SNAP_DISTANCE = DisplayUtils2.dpToPx(3.0f);
    /**
     * How long a rotation snap or a size snap holds: 1000 ms.
     */
    private static final long SNAP_HOLD_MILLIS = TimeUnit.SECONDS.toMillis(1L);

    /**
     * Scratch arrays reused on every event: offset holds the x/y shift to apply, and size holds
     * the new width and height.
     */
    private final float[] offset = new float[2];
    private final float[] size = new float[2];
    /**
     * Smallest area a shrink may reach: the square of 10 dp in pixels. For example, 30 px at 3x
     * density gives 900 px².
     */
    private int minArea = (int) Math.pow(DisplayUtils2.dpToPx(10.0f), 2.0);
    /**
     * Largest side allowed, taken from the GL maximum texture size.
     */
    private int maxSize = GlUtil.queryMaxTextureSize(false);
    /**
     * Width divided by height; every height is derived as width / aspectRatio.
     */
    private double aspectRatio;
    /**
     * Holds -1 when the touch went down on the target or hitTestIndex returned -1. Any other value
     * makes onScale ignore two-finger gestures.
     */
    private int hitIndex = -1;
    private ViewGroup container;
    private GuideLineView guideView;

    /**
     * Last times a rotation snap and a size snap fired. Both start at 0, so the first snap is
     * never held back.
     */
    private long lastSnapTime;
    private long lastGuideTime;
    /**
     * Rotation and scale change summed since touch down. Two-finger rotation and scaling only take
     * effect once these pass their thresholds, so small changes don't turn or resize the target
     * while it is moved.
     */
    private float accumRotation = 0f;
    private float accumScale = 0f;
    private boolean snapRotation;
    private boolean scaling;
    private V target;
    private boolean touchingTarget;
    /**
     * Center of the target at touch down. It stays fixed for the whole single-finger scale-rotate,
     * so the pivot doesn't drift as the target resizes.
     */
    private float downCenterX;
    private float downCenterY;

    /**
     * Pulls the offset so that the target's center lands on the container's center
     * when it gets close to it.
     */
    private void snapOffset(float[] outOffset, float cx, float cy, float ncx, float ncy,
                            float vw, float vh) {

        // Each axis is decided on its own, from the distances between the container's center and
        // both the current center (cx, cy) and the proposed center (ncx, ncy).
        float toCenterX = vw / 2 - cx;
        float toCenterY = vh / 2 - cy;
        float absToCenterX = Math.abs(toCenterX);
        float absToCenterY = Math.abs(toCenterY);

        float absToNCX = Math.abs(vw / 2 - ncx);
        float absToNCY = Math.abs(vh / 2 - ncy);

        if (absToCenterX > SNAP_DISTANCE && absToNCX < absToCenterX
                && absToNCX <= SNAP_DISTANCE) {
            outOffset[0] = toCenterX;
        } else if (absToNCX > absToCenterX && absToNCX <= SNAP_DISTANCE / 2f) {
            outOffset[0] = toCenterX;
        }

        if (absToCenterY > SNAP_DISTANCE && absToNCY < absToCenterY
                && absToNCY <= SNAP_DISTANCE) {
            outOffset[1] = toCenterY;
        } else if (absToNCY > absToCenterY && absToNCY <= SNAP_DISTANCE / 2f) {
            outOffset[1] = toCenterY;
        }
    }

    /**
     * Shows a vertical guide when the target's center lies within 2 px of the container's
     * horizontal middle, and a horizontal guide when it lies within 2 px of the vertical middle.
     * The guide view is removed when neither holds.
     */
    private void updateGuides() {
        if (container == null || target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        float tx = getX(target);
        float ty = getY(target);
        float cx = tx + getWidth(target) / 2f;
        float cy = ty + getHeight(target) / 2f;

        boolean horizontal = false;
        boolean vertical = false;

        // A target that is not a child of the container sets neither flag, so the guide is
        // removed.
        int idxInParent = container.indexOfChild(target);
        if (idxInParent >= 0) {
            int containerCenterX = container.getWidth() / 2;
            int containerCenterY = container.getHeight() / 2;
            if (Math.abs(cx - containerCenterX) < 2) {
                vertical = true;
                if (container.indexOfChild(guideView) < 0) {
                    // Inserting at the target's index places the guide just beneath the target in
                    // drawing order. Once added, later calls only toggle its flags.
                    container.addView(guideView, idxInParent);
                }
                guideView.setVerticalGuide(true);
            } else {
                guideView.setVerticalGuide(false);
            }
            if (Math.abs(cy - containerCenterY) < 2) {
                horizontal = true;
                if (container.indexOfChild(guideView) < 0) {
                    container.addView(guideView, idxInParent);
                }
                guideView.setHorizontalGuide(true);
            } else {
                guideView.setHorizontalGuide(false);
            }
        }

        if (!horizontal && !vertical) {
            container.removeView(guideView);
        }
    }

    /**
     * Snaps the rotation to a multiple of 90 degrees when it comes near one, and holds it
     * there for a while.
     */
    private float snapAngle(float rotation, float newRotation) {

        // Java's % keeps the sign, so a negative angle is shifted into 0..360 before taking the
        // remainder within a quarter turn. For example, -5 becomes 355, then 85.
        float oldRot = rotation % 360f;
        if (oldRot < 0) oldRot += 360f;
        oldRot = oldRot % 90f;

        float newRot = newRotation % 360f;
        if (newRot < 0) newRot += 360f;
        newRot = newRot % 90f;

        // Within 10 degrees of a multiple of 90, on either side, counts as near.
        boolean oldIsNearRightAngle = (oldRot >= 0f && oldRot <= 10f) || (oldRot >= 80f && oldRot <= 90f);
        boolean newIsNearRightAngle = (newRot >= 0f && newRot <= 10f) || (newRot >= 80f && newRot <= 90f);

        if (newRotation > rotation) {
            if (oldIsNearRightAngle) {
                // Right after a snap the rotation stays put for SNAP_HOLD_MILLIS. After that it
                // follows the finger freely even inside the near zone, so the user can turn out of
                // it. Snapped to 90 at time t, a move to 93 at t + 0.5 s returns 90, while the
                // same move at t + 1.2 s returns 93.
                if ((System.currentTimeMillis() - lastSnapTime) <= SNAP_HOLD_MILLIS) {
                    return rotation;
                } else {
                    return newRotation;
                }
            } else if (newIsNearRightAngle) {
                lastSnapTime = System.currentTimeMillis();
                // Landing near a right angle snaps to the nearest multiple of 90, e.g. 82 rotating
                // upward becomes 90 and 95 rotating downward becomes 90.
                return (float) (Math.round(newRotation / 90f) * 90.0);
            } else {
                return newRotation;
            }
        } else {
            // Falling rotation follows the same rules as rising rotation.
            if (oldIsNearRightAngle) {
                if ((System.currentTimeMillis() - lastSnapTime) <= SNAP_HOLD_MILLIS) {
                    return rotation;
                } else {
                    return newRotation;
                }
            } else if (newIsNearRightAngle) {
                lastSnapTime = System.currentTimeMillis();
                return (float) (Math.round(newRotation / 90f) * 90.0);
            } else {
                return newRotation;
            }
        }
    }

    /**
     * Keeps the size within the minimum area and maximum texture size, then snaps it to
     * the target's snap size when enabled.
     */
    private void clampSize(float[] size, float originWidth, float originHeight) {
        // A shrink below minArea resets the size to minArea at the aspect ratio. Otherwise, a side
        // above maxSize makes both sides fit within it.
        float originArea = originWidth * originHeight;
        float newArea = size[0] * size[1];
        if (originArea > newArea && newArea < minArea) {
            GeometryUtils.sizeForAreaKeepAspect(size, minArea, aspectRatio);
        } else if (size[0] > maxSize || size[1] > maxSize) {
            GeometryUtils.fitAspectWithin(size, maxSize, originWidth, originHeight);
        }
        // Both callers pass this.size, so newSize and size are the same array, and the snapping
        // below continues from the clamped values.
        float[] newSize = this.size;
        float width = getWidth(target);
        float height = getHeight(target);
        if (isSnapEnabled()) {
            float deltaWidth = Math.abs(newSize[0] - getSnapWidth(target));
            float deltaHeight = Math.abs(newSize[1] - getSnapHeight(target));

            // Uses the target's current size, not the new one. While the current width or current
            // height is within 20 px of getSnapWidth, and the last size snap is at most
            // SNAP_HOLD_MILLIS old, the new size is pinned to the current one.
            boolean alignedToTarget = Math.abs(width - getSnapWidth(target)) < 20f
                || Math.abs(height - getSnapWidth(target)) < 20f;
            boolean closeToTarget = deltaWidth < 20f || deltaHeight < 20f;
            if (alignedToTarget) {
                if ((System.currentTimeMillis() - lastGuideTime) <= SNAP_HOLD_MILLIS) {
                    newSize[0] = width;
                    newSize[1] = height;
                }
            } else if (closeToTarget) {
                // The nearer dimension snaps and the other follows the aspect ratio. With aspect
                // 1.5, snap size 300 x 250 and new size 310 x 206.7, the deltas are 10 and 43.3,
                // giving width 300 and height 200.
                if (deltaWidth < deltaHeight) {
                    newSize[0] = getSnapWidth(target);
                    newSize[1] = (float) (newSize[0] / aspectRatio);
                } else {
                    newSize[1] = getSnapHeight(target);
                    newSize[0] = (float) (newSize[1] * aspectRatio);
                }
                long time = System.currentTimeMillis();
                // Vibrates only when the previous size snap is more than SNAP_HOLD_MILLIS old.
                // lastGuideTime is refreshed on every close event, so staying near the snap size
                // vibrates once.
                if (time - lastGuideTime > SNAP_HOLD_MILLIS) {
                    VibratorUtils.getInstance().vibrate();
                }
                lastGuideTime = time;
            }
        }
    }

    @Override
    protected void onCancel(float x, float y) {
        // Guides are shown only during a touch, so both cancel and up take them down.
        if (container != null) {
            container.removeView(guideView);
        }
    }

    @Override
    protected void onDown(float x, float y) {
        // Shows guides at once if the target already sits on a center line.
        updateGuides();
    }

    @Override
    protected void onUp(float x, float y, boolean tap) {
        if (container != null) {
            container.removeView(guideView);
        }
    }

    /**
     * Move a single pointer, only position is impacted.
     */
    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        // Starts as the raw finger delta; snapOffset may replace either axis.
        offset[0] = dx;
        offset[1] = dy;
        float tx = getX(target);
        float ty = getY(target);
        float cx = tx + getWidth(target) / 2f;
        float cy = ty + getHeight(target) / 2f;
        float ncx = cx + dx;
        float ncy = cy + dy;
        // The container is read without a null check, so attachTo must have supplied one.
        snapOffset(offset, cx, cy, ncx, ncy, container.getWidth(), container.getHeight());
        float newX = getX(target) + offset[0];
        float newY = getY(target) + offset[1];
        float width = getWidth(target);
        float height = getHeight(target);
        float rotation = getRotation(target);
        // The offset is passed both inside the new position and as dx and dy. Every applyTransform
        // call in this class passes fromUser as true.
        applyTransform(target, newX, newY, width, height,
                rotation, offset[0], offset[1], true);
        updateGuides();
    }

    @Override
    public boolean handleTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Per-gesture state is reset so thresholds from a previous gesture don't carry
                // over.
                accumRotation = accumScale = 0f;
                snapRotation = scaling = false;
                touchingTarget = false;
                // A down on the target selects pivot mode and records the center used as the
                // pivot.
                if (containsPoint(event.getX(), event.getY())) {
                    touchingTarget = true;
                    hitIndex = -1;
                    downCenterX = getX(target) + getWidth(target) / 2f;
                    downCenterY = getY(target) + getHeight(target) / 2f;
                } else {
                    // Reset to -1 when the down lands on the target, otherwise set from the hit
                    // test here.
                    hitIndex = hitTestIndex(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount == 2) {
                    // With two fingers down, the remaining finger is whichever index did not lift.
                    // If it lies off the target, later single-finger moves drag through onDrag
                    // instead of pivoting.
                    int otherIndex = event.getActionIndex() == 0 ? 1 : 0;
                    float x = event.getX(otherIndex);
                    float y = event.getY(otherIndex);
                    if (!containsPoint(x, y)) {
                        touchingTarget = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1 && touchingTarget) {
                    // Single pointer on the target: scale and rotate around the center taken at touch down.
                    currPrimary[0] = event.getX(0);
                    currPrimary[1] = event.getY(0);
                    float prevSd =
                            GeometryUtils.distanceBetween(prevPrimary[0], prevPrimary[1], downCenterX, downCenterY);
                    float currSd =
                            GeometryUtils.distanceBetween(currPrimary[0], currPrimary[1], downCenterX, downCenterY);
                    // Ratio of the finger's distances to the pivot. Moving from 100 to 120 px away
                    // gives 1.2, so a 200 px wide target grows to 240.
                    float dist = currSd / prevSd;

                    float prevAngle = GeometryUtils.angleBetween(prevPrimary[0], prevPrimary[1],
                            downCenterX, downCenterY);
                    float currAngle =
                            GeometryUtils.angleBetween(currPrimary[0], currPrimary[1], downCenterX, downCenterY);

                    // Same seam handling as in the base class, with the angle measured around the
                    // pivot.
                    if ((prevAngle > 90.0 && currAngle < -90.0))
                        currAngle += 360.0;
                    else if ((prevAngle < -90.0 && currAngle > 90.0))
                        currAngle -= 360.0;
                    float ddeg = (currAngle - prevAngle);
                    if ((Math.abs(dist - 1.0f) > 1e-6f) || (Math.abs(ddeg) > 1e-6f)) {
                        size[0] = getWidth(target);
                        size[0] = size[0] * dist;
                        size[1] = (float) (size[0] / aspectRatio);
                        clampSize(size, getWidth(target), getHeight(target));
                        // Shifting by half the growth keeps the center fixed. For example, growing
                        // 40 px in width moves x left by 20.
                        offset[0] = -(size[0] - getWidth(target)) / 2f;
                        offset[1] = -(size[1] - getHeight(target)) / 2f;
                        applyTransform(target, getX(target) + offset[0],
                                getY(target) + offset[1],
                                size[0], size[1],
                                snapAngle(getRotation(target), getRotation(target) + ddeg),
                                offset[0], offset[1], true);
                        updateGuides();
                    }
                    // The base handler is skipped on this path, so prevPrimary is updated here.
                    // Without this, every delta would be measured from the touch-down point.
                    System.arraycopy(currPrimary, 0, prevPrimary, 0, 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchingTarget = false;
                break;
            default:
                break;
        }
        // The base handler still runs for down, pointer changes, up and the moves not handled
        // above, after this class has updated its own state.
        super.handleTouch(v, event);
        return true;
    }

    /**
     * Two-finger scale & move & rotate, all transform property may been impacted.
     */
    @Override
    protected void onScale(float dx, float dy, float dist, float ddeg) {
        // A hidden or missing target is left alone, as in onDrag.
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        // A two-finger gesture that began on something found by hitTestIndex leaves the target
        // alone.
        if (hitIndex != -1) {
            return;
        }
        // Scaling starts once the summed |dist - 1| passes 0.1, for example after ten moves of
        // ratio 1.011. It then stays on for the rest of the gesture; until then the width is
        // unchanged.
        if ((accumScale = accumScale + Math.abs(dist - 1.0f)) > 0.1) {
            scaling = true;
        }
        size[0] = getWidth(target);
        if (scaling) {
            size[0] = getWidth(target) * dist;
        }
        // The height always follows from the width and aspect ratio, even when not scaling.
        size[1] = (float) (size[0] / aspectRatio);
        clampSize(size, getWidth(target), getHeight(target));
        offset[0] = dx;
        offset[1] = dy;
        if (scaling) {
            // Adds the midpoint movement to half the growth, so the target scales about its center
            // while following the fingers.
            offset[0] = dx - (size[0] - getWidth(target)) / 2f;
            offset[1] = dy - (size[1] - getHeight(target)) / 2f;
        }
        float tx = getX(target);
        float ty = getY(target);
        float cx = tx + getWidth(target) / 2f;
        float cy = ty + getHeight(target) / 2f;
        float ncx = cx + dx;
        float ncy = cy + dy;
        // Snapping is judged on the raw movement. On an axis where a snap fires, the offset is
        // replaced by the distance to the center.
        snapOffset(offset, cx, cy, ncx, ncy, container.getWidth(), container.getHeight());
        accumRotation += ddeg;
        // Rotation stays off until more than 6 degrees have accumulated; after that, every change
        // goes through snapAngle.
        if (Math.abs(accumRotation) > 6) {
            snapRotation = true;
        }
        float rotation = getRotation(target);
        if (snapRotation) {
            rotation = snapRotation ? snapAngle(rotation, rotation + ddeg) : rotation;
        }
        applyTransform(target, getX(target) + offset[0],
                getY(target) + offset[1],
                size[0], size[1], rotation,
                offset[0], offset[1], true);
        updateGuides();
    }

    /**
     * Subclasses apply the computed position, size and rotation. dx and dy repeat the offset
     * already included in newX and newY.
     */
    protected abstract void applyTransform(V target, float newX, float newY,
                                           float newWidth, float newHeight,
                                           float newRotation, float dx, float dy, boolean fromUser);

    /**
     * When this returns false, clampSize skips size snapping entirely.
     */
    protected abstract boolean isSnapEnabled();

    protected abstract float getSnapWidth(V target);

    protected abstract float getSnapHeight(V target);

    /**
     * Decides pivot mode at touch down and when one of two fingers lifts; x and y are MotionEvent
     * coordinates.
     */
    protected abstract boolean containsPoint(float x, float y);

    protected abstract float getX(V target);

    protected abstract float getY(V target);

    protected abstract float getWidth(V target);

    protected abstract float getHeight(V target);

    protected abstract float getRotation(V target);

    /**
     * Detaches any earlier guide from whichever parent holds it, then creates a new one in the new
     * container's context. A null container leaves no guide, and updateGuides then returns early.
     */
    public void attachTo(ViewGroup container, V target) {
        this.container = container;
        this.target = target;

        if (guideView != null) {
            ViewParent vp = guideView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(guideView);
            }
            guideView = null;
        }
        if (this.container != null) {
            guideView = new GuideLineView(this.container.getContext());
        }
    }

    /**
     * Called only when the down misses the target; the result becomes hitIndex.
     */
    protected abstract int hitTestIndex(float x, float y);

    public int getHitIndex() {
        return hitIndex;
    }

    public V getTarget() {
        return target;
    }

    public boolean isTouchingTarget() {
        return touchingTarget;
    }

    /**
     * Must be set to a non-zero value before any scaling, since heights divide by it.
     */
    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
