/*
 * Turns touch gestures into position, size and rotation changes for one target view inside a
 * container, with the geometry read and written by subclasses through the abstract getters and
 * setTransform. A drag moves the target with center snapping, and a pinch resizes it around its
 * center, clamped by limitScale, while rotating with snapRotation's 90-degree magnet. handleTouch
 * adds a mode of its own: a single finger that went down inside the target rotates and resizes it
 * about the center recorded at touch-down, consuming those move events before the base handler
 * sees them. attach must run first to set the container, the target and the guide line shown when
 * the centers line up.
 */
package com.welnolix.background.remover.widget.gesture;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.widget.guide.GuideLineView;

import java.util.concurrent.TimeUnit;

/**
 * prevPrimary and currPrimary, used in handleTouch, are not declared here and come from
 * TouchGestureHandler; this class reads and advances them for its single-finger rotation.
 */
public abstract class TouchTransformHandler<V extends View> extends TouchGestureHandler {

    /**
     * Snap radius in px and the hold time after a rotation snap, both set once in the static
     * block.
     */
    private static final int snapDistance;
    private static final long snapDelayMillis;

    private double aspectRatio;
    /**
     * Smallest area a shrinking resize may produce: a 25 dp square, in px squared.
     */
    private int minArea = (int)Math.pow(DisplayUtils2.dpToPx(25.0f), 2.0);
    /**
     * Largest allowed side length, taken from the GL maximum texture size in the constructor.
     */
    private int sizeLimit;

    private ViewGroup container;
    private V target;

    /**
     * Time of the last rotation snap, used by snapRotation's hold.
     */
    private long lastSnapTime;

    /**
     * True while a single finger that started inside the target is rotating it.
     */
    private boolean dragging;
    /**
     * Target center at ACTION_DOWN; the fixed pivot for single-finger rotation angles.
     */
    private float startCenterX, startCenterY;

    /**
     * Shared scratch arrays: positionBuffer holds the position change and deltaBuffer the new
     * size; neither value is kept between events.
     */
    private final float[] positionBuffer = new float[2];
    private final float[] deltaBuffer = new float[2];

    private GuideLineView guideLine;

    /**
     * Used to map the previous touch point into the target's unrotated frame.
     */
    private final float[] mappedPoints = new float[2];
    private final Matrix rotateMatrix = new Matrix();

    static {
        snapDistance = DisplayUtils2.dpToPx(3.0f);
        snapDelayMillis = TimeUnit.SECONDS.toMillis(1);
    }

    public TouchTransformHandler() {
        sizeLimit = GlUtil.queryMaxTextureSize(false);
    }

    /**
     * Snaps the obj rect center to the container center. When the projected center comes close
     * enough to the container center, or moves only slightly away from it, the offset is replaced
     * so that the rect center lands on the container center.
     *
     * @param outOffset output offset, 2 length array to be added to rect x and y
     * @param centerX obj rect center x
     * @param centerY obj rect center y
     * @param targetX projected center x
     * @param targetY projected center y
     * @param containerW width of the control container
     * @param containerH height of the control container
     */
    private void snapToGuide(float[] outOffset, float centerX, float centerY,
                             float targetX, float targetY, float containerW, float containerH) {
        float centerContainerX = containerW / 2.0f;
        float centerContainerY = containerH / 2.0f;
        float oldDistX = Math.abs(centerContainerX - centerX);
        float oldDistY = Math.abs(centerContainerY - centerY);
        float newDistX = Math.abs(centerContainerX - targetX);
        float newDistY = Math.abs(centerContainerY - targetY);

        // Example with a snapDistance of 6: a center 10 px off, projected to 4 px off, snaps in
        // and the offset becomes the full 10 px. A center on the line projected 2 px off is within
        // 3 and held there, while 4 px off escapes. The axes are independent, and an axis that
        // does not snap keeps the caller's offset.
        if (oldDistX > snapDistance && newDistX < oldDistX && newDistX <= snapDistance) {
            // snap in
            outOffset[0] = centerContainerX - centerX;
        }
        else if (newDistX > oldDistX && newDistX <= snapDistance / 2.0f) {
            // snap out
            outOffset[0] = centerContainerX - centerX;
        }
        if (oldDistY > snapDistance && newDistY < oldDistY && newDistY <= snapDistance) {
            // snap in
            outOffset[1] = centerContainerY - centerY;
        }
        else if (newDistY > oldDistY && newDistY <= snapDistance / 2.0f) {
            // snap out
            outOffset[1] = centerContainerY - centerY;
        }
    }

    /**
     * Adds the guide just below the target while either center axis is within 2 px of the
     * container's center, toggling each line separately, and removes it otherwise.
     */
    private void updateGuide() {
        if (container == null || target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        float x = this.getX(target) + this.getWidth(target) / 2.0f;
        float y = this.getY(target) + this.getHeight(target) / 2.0f;

        int index = container.indexOfChild(target);
        boolean hasGuide = false;
        if(index >= 0) {
            int centerX = container.getWidth() / 2;
            int centerY = container.getHeight() / 2;

            if(Math.abs(x - centerX) < 2) {
                if(container.indexOfChild(guideLine) < 0) {
                    container.addView(guideLine, index);
                }
                guideLine.setVerticalGuide(true);
                hasGuide = true;
            } else {
                guideLine.setVerticalGuide(false);
            }

            if(Math.abs(y - centerY) < 2) {
                if(container.indexOfChild(guideLine) < 0) {
                    container.addView(guideLine, index);
                }
                guideLine.setHorizontalGuide(true);
                hasGuide = true;
            } else {
                guideLine.setHorizontalGuide(false);
            }
        }
        if(!hasGuide) {
            container.removeView(guideLine);
        }
    }

    /**
     * Compute snap rotate. When the rotation approaches a multiple of 90 deg, snap to it and hold
     * it for a moment, like a magnet.
     *
     * @param prevRotation rotation before adding the delta
     * @param newRotation new rotation after adding the delta
     * @return adjusted rotation
     */
    private float snapRotation(float prevRotation, float newRotation) {
        // Angles are normalized into 0..90 so a 5-degree window on either side of any multiple of
        // 90 can be tested; negatives work too, since -3 becomes 357 and then 87.
        float prev = prevRotation % 360.0f;
        if (prev < 0.0f) {
            prev += 360.0f;
        }
        prev = prev % 90.0f;
        float curr = newRotation % 360.0f;
        if (curr < 0.0f) {
            curr += 360.0f;
        }
        curr = curr % 90.0f;
        boolean prevSnapped =
                prev >= 0.0f && prev <= 5.0f ||
                        prev >= 85.0f && prev <= 90.0f;
        boolean currSnapped =
                curr >= 0.0f && curr <= 5.0f ||
                        curr >= 85.0f && curr <= 90.0f;
        float r;
        // Landing in the window snaps to the nearest multiple of 90 in either direction.
        // For example, 86 turning up gives 90, and 4 turning down gives 0.
        if (newRotation > prevRotation) {
            // Inside the window and within snapDelayMillis of the last snap, the previous rotation
            // is returned, so small turns are absorbed; after the delay the raw angle is used.
            if (prevSnapped) {
                if (System.currentTimeMillis() - lastSnapTime > snapDelayMillis) {
                    r = newRotation;
                }
                else r = prevRotation;
            }
            else {
                // Entering the window rounds to the nearest multiple of 90 and starts the hold, so
                // 266 gives 270.
                if (currSnapped) {
                    lastSnapTime = System.currentTimeMillis();
                    r = Math.round(newRotation / 90.0f) * 90.0f;
                }
                else {
                    r = newRotation;
                }
            }
        }
        else {
            if (prevSnapped) {
                if (System.currentTimeMillis() - lastSnapTime > snapDelayMillis) {
                    r = newRotation;
                }
                else r = prevRotation;
            }
            else {
                if (currSnapped) {
                    lastSnapTime = System.currentTimeMillis();
                    r = Math.round(newRotation / 90.0f) * 90.0f;
                }
                else {
                    r = newRotation;
                }
            }
        }
        return r;
    }

    /**
     * Specifies bounds for the scale of the object.
     *
     * @param inOutSize object rect size, user input, in-out, 2-length array
     * @param layoutW current object width
     * @param layoutH current object height
     */
    private void limitScale(float[] inOutSize, float layoutW, float layoutH) {
        // The minimum clamp applies only when shrinking (the old area is larger than the new one)
        // below minArea; growing never triggers it.
        if (layoutW * layoutH > inOutSize[0] * inOutSize[1]) {
            if (inOutSize[0] * inOutSize[1] < minArea) {
                // clamp min area
                GeometryUtils.sizeForAreaKeepAspect(inOutSize, minArea, aspectRatio);
                return;
            }
        }
        // Either side above the texture limit fits the size within sizeLimit; the returns mean at
        // most one clamp is applied per call.
        if (inOutSize[0] > sizeLimit || inOutSize[1] > sizeLimit) {
            // clamp max size
            GeometryUtils.fitAspectWithin(inOutSize, sizeLimit,
                    layoutW, layoutH);
            return;
        }
    }

    /**
     * Ending or cancelling a gesture takes the guide down.
     */
    @Override
    protected void onCancel(float startX, float startY) {
        if(container != null) {
            container.removeView(guideLine);
        }
    }

    @Override
    protected void onDown(float startX, float startY) {
        updateGuide();
    }

    @Override
    protected void onUp(float startX, float startY, boolean clicked) {
        if(container != null) {
            container.removeView(guideLine);
        }
    }

    @Override
    protected void onDrag(float startX, float startY, float dx, float dy) {
        // A missing or hidden target is left untouched.
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }

        float[] delta = positionBuffer;
        delta[0] = dx;
        delta[1] = dy;
        float viewX = getX(target);
        float viewY = getY(target);
        float lenX = getWidth(target);
        float lenY = getHeight(target);
        // container is read without a null check, so attach must have supplied one before any
        // drag.
        int containerW = container.getWidth();
        int containerH = container.getHeight();
        {
            // snap image to center
            float centerX = viewX + lenX / 2.f;
            float centerY = viewY + lenY / 2.f;
            // The center after the raw move; snapToGuide may replace either axis of delta so that
            // the center lands on the container center.
            float targetX = centerX + dx;           // projected center
            float targetY = centerY + dy;
            snapToGuide(delta, centerX, centerY, targetX, targetY, containerW, containerH);
        }

        float newX = getX(target) + delta[0];
        float newY = getY(target) + delta[1];
        float newW = getWidth(target);
        float newH = getHeight(target);
        float r = getRotation(target);
        // Size and rotation are passed unchanged, because a drag only changes position.
        setTransform(target, newX, newY, newW, newH, r, true);

        updateGuide();
    }

    @Override
    public boolean handleTouch(View v, MotionEvent event) {
        int pointers = event.getPointerCount();
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts outside rotate mode. Only a touch inside the target
                // enters it, and the target's current center becomes the fixed pivot.
                dragging = false;
                if (containsPoint(event.getX(), event.getY())) {
                    dragging = true;
                    float layoutW = getWidth(target);
                    float layoutH = getHeight(target);
                    float viewX = getX(target);
                    float viewY = getY(target);
                    startCenterX = viewX + layoutW / 2.f;
                    startCenterY = viewY + layoutH / 2.f;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if(pointers == 2) {
                    // With two pointers, the one staying down is the other index; if it lies
                    // outside the target, single-finger rotation does not continue.
                    int hit = event.getActionIndex() == 0 ? 1 : 0;
                    if(!containsPoint(event.getX(hit), event.getY(hit))) {
                        dragging = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // detect rotation
                if (pointers == 1) {
                    if (dragging) {
                        currPrimary[0] = event.getX(0);
                        currPrimary[1] = event.getY(0);
                        float dis1 = GeometryUtils.distanceBetween(prevPrimary[0], prevPrimary[1],
                                startCenterX, startCenterY);
                        float dis2 = GeometryUtils.distanceBetween(currPrimary[0], currPrimary[1],
                                startCenterX, startCenterY);

                        // The inverse of the current rotation about the view's center maps the
                        // previous touch point into the unrotated frame, where it sets the rect's
                        // far corner.
                        float oldRotation = target.getRotation();
                        rotateMatrix.reset();
                        rotateMatrix.setRotate(
                                -oldRotation,
                                target.getX() + target.getWidth() / 2.0f,
                                target.getY() + target.getHeight() / 2.0f);
                        mappedPoints[0] = prevPrimary[0];
                        mappedPoints[1] = prevPrimary[1];
                        rotateMatrix.mapPoints(mappedPoints);
                        mappedPoints[0] = prevPrimary[0];
                        mappedPoints[1] = prevPrimary[1];
                        rotateMatrix.mapPoints(mappedPoints);
                        float oldX = mappedPoints[0];
                        float oldY = mappedPoints[1];
                        // Each side stays at least 50 px, because the corner is pushed to no less
                        // than 50 past the left and top edges.
                        float maxX = Math.max(getX(target) + 50.0f, oldX);
                        float maxY = Math.max(getY(target) + 50.0f, oldY);

                        float angleOld = GeometryUtils.angleBetween(prevPrimary[0], prevPrimary[1],
                                startCenterX, startCenterY);
                        float angleNew = GeometryUtils.angleBetween(currPrimary[0], currPrimary[1],
                                startCenterX, startCenterY);
                        // Angles crossing the ±180 seam are unwrapped: 170 to -175 becomes 170 to
                        // 185, a 15-degree turn rather than -345.
                        if (angleOld > 90.0f && angleNew < -90.0f) {
                            angleNew += 360.0f;
                        }
                        else if (angleOld < -90.0f && angleNew > 90.0f) {
                            angleNew -= 360.0f;
                        }

                        float rotate = angleNew - angleOld;
                        // Only a turn larger than the threshold changes the transform; the
                        // previous point still advances below.
                        if (Math.abs(rotate) > 0.000001f) {
                            // prevent rotations too small
                            float oldW = getWidth(target);
                            float oldH = getHeight(target);
                            // The new width and height run from the view's left and top edges to
                            // the mapped corner, and limitScale then clamps them.
                            deltaBuffer[0] = maxX - target.getX();
                            deltaBuffer[1] = maxY - target.getY();
                            limitScale(deltaBuffer, oldW, oldH);
                            float[] delta = positionBuffer;
                            delta[0] = 0.0f;
                            delta[1] = 0.0f;
                            float viewX = getX(target);
                            float viewY = getY(target);
                            float lenX = deltaBuffer[0];
                            float lenY = deltaBuffer[1];
                            int containerW = container.getWidth();
                            int containerH = container.getHeight();
                            float r = getRotation(target);
                            // Rotation goes through the same 90-degree magnet as pinching.
                            r = snapRotation(r, r + rotate);
                            float newX = getX(target) + delta[0];
                            float newY = getY(target) + delta[1];
                            setTransform(target, newX, newY, deltaBuffer[0], deltaBuffer[1], r, true);
                            updateGuide();
                        }
                        // Advancing the previous point makes the next move measure from here.
                        // Returning true skips super.handleTouch, so the base handler does not
                        // also drag.
                        System.arraycopy(currPrimary, 0, prevPrimary, 0, 2);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        // All other events, and moves outside rotate mode, go on to the base handler.
        super.handleTouch(v, event);
        return true;
    }

    @Override
    protected void onScale(float centerDx, float centerDy, float distScale, float rotate) {
        if (target == null || target.getVisibility() != View.VISIBLE) return;

        // Limit side length.
        float[] scale = deltaBuffer;
        float oldW = getWidth(target);
        float oldH = getHeight(target);
        scale[0] = oldW * distScale;                    // new X length
        // Height follows width via aspectRatio, so setAspectRatio must run before pinching.
        scale[1] = (float)(scale[0] / aspectRatio);
        // clamp scale
        limitScale(scale, oldW, oldH);

        // reposition so that the center moves by (centerDx, centerDy) regardless of the new size
        float dx = centerDx - (scale[0] - oldW) / 2.0f;
        // Example for x, the same for y: width 100 grows to 150 with centerDx 0, so dx is -25 and
        // the left edge moves left by half the growth, keeping the center fixed.
        float dy = centerDy - (scale[1] - oldH) / 2.0f;
        float[] delta = positionBuffer;
        delta[0] = dx;
        delta[1] = dy;
        {
            float viewX = getX(target);
            float viewY = getY(target);
            float lenX = scale[0];
            float lenY = scale[1];
            int containerW = container.getWidth();
            int containerH = container.getHeight();

            // snap rect to guideline
            float centerX = getX(target) + getWidth(target) / 2.0f;
            float centerY = getY(target) + getHeight(target) / 2.0f;
            // Snapping tests the requested center motion, not the size-adjusted delta.
            float targetX = centerX + centerDx;           // projected center
            float targetY = centerY + centerDy;
            snapToGuide(delta, centerX, centerY, targetX, targetY, containerW, containerH);
        }

        float r = getRotation(target);
        float oldRotation = r;
        float newRotation = oldRotation + rotate;
        // The pinch's rotation delta goes through the 90-degree magnet.
        r = snapRotation(oldRotation, newRotation);

        float newX = getX(target) + delta[0];
        float newY = getY(target) + delta[1];
        setTransform(target, newX, newY, scale[0], scale[1], r, true);

        updateGuide();
    }

    /**
     * Replaces the container and target, detaching any old guide from its parent and creating a
     * new one only when a container is given.
     */
    public void attach(ViewGroup container, V target) {
        this.container = container;
        this.target = target;
        if(guideLine != null) {
            ViewParent parent = guideLine.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(guideLine);
            }
            guideLine = null;
        }
        if(this.container != null) {
            guideLine = new GuideLineView(this.container.getContext());
        }
    }

    public V getTarget() {
        return target;
    }

    /**
     * True while a single-finger rotate started inside the target is under way.
     */
    public boolean isDragging() {
        return dragging;
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Receives the final top-left corner, size and rotation; fromUser is true for every call made
     * here.
     */
    protected abstract void setTransform(V target, float x, float y, float width, float height, float rotation, boolean fromUser);

    /**
     * Hit test in the MotionEvent's coordinates, used to enter and leave rotate mode.
     */
    protected abstract boolean containsPoint(float x, float y);

    protected abstract float getX(V target);

    protected abstract float getY(V target);

    protected abstract float getWidth(V target);

    protected abstract float getHeight(V target);

    protected abstract float getRotation(V target);

}
