/*
 * Turns drag and pinch gestures into position, size and rotation changes for one target view
 * inside a container. Subclasses supply the geometry through the abstract getters, moveTo and
 * setTransform. attach must come first: it stores the container and target and creates the guide
 * line that updateGuide inserts while the target's center is within 2 px of the container's
 * center. A pinch step clamps the width, derives the height from the aspect ratio, pulls the
 * center onto the container center when it comes close, and snaps rotation to multiples of 90
 * degrees with a one-second hold. The guide is removed when the gesture ends or is cancelled.
 */
package com.welnolix.background.remover.widget.gesture;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.widget.guide.GuideLineView;

import java.util.concurrent.TimeUnit;

/**
 * V is the view being transformed; onScale reads both the subclass getters and the View's own
 * getWidth, so the two can differ.
 */
public abstract class SnapTransformHandler<V extends View> extends TouchGestureHandler {

    /**
     * Bounds on the new width as a multiple of the view's own layout width (View.getWidth), not of
     * getWidth(target).
     */
    private static final float maxScale = 5.0f;
    private static final float minScale = 0.3f;

    /**
     * Pixel radius around the container center within which a pinch step pulls the target's center
     * onto it.
     */
    private static final int snapDistance = DisplayUtils2.dpToPx(3.0f);
    /**
     * How long rotation stays held at a multiple of 90 after snapping to it.
     */
    private static final long snapDelayMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * Width divided by height; onScale divides the new width by it, so setAspectRatio must be
     * called before the first pinch.
     */
    private double aspectRatio;

    private ViewGroup container;
    private V target;

    /**
     * Time of the last rotation snap, compared against snapDelayMillis to hold the snapped angle.
     */
    private long lastSnapTime;

    /**
     * Scratch arrays reused by onScale: offset holds the position change and scale holds the new
     * width and height.
     */
    private final float[] offset = new float[2];
    private final float[] scale = new float[2];

    /**
     * Created by attach for the current container, and added to it only while a center guide
     * applies.
     */
    private GuideLineView guideLine;

    public SnapTransformHandler() {
        Math.pow(DisplayUtils2.dpToPx(25.0f), 2.0);
    }

    /**
     * Shows a vertical guide when the target's center x is within 2 px of the container's center,
     * and a horizontal one for y; with neither, the guide view is removed. Inserting it at the
     * target's child index places it just below the target in drawing order.
     */
    private void updateGuide() {
        if(container == null || target == null || target.getVisibility() != View.VISIBLE) {
            return;
        }
        float x = this.getX(target) + this.getWidth(target) / 2.0f;
        float y = this.getY(target) + this.getHeight(target) / 2.0f;

        // A target that is not a child of this container gets no guide, and the guide is removed.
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
     * Ending the gesture takes the guide off the container, as onUp does.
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
        // Dragging is handed to the subclass as an absolute position: the gesture's start point
        // plus the accumulated offset.
        moveTo(startX + dx, startY + dy);
    }

    @Override
    protected void onScale(float dx, float dy, float distScale, float rotate) {
        if (target == null || target.getVisibility() != View.VISIBLE) return;

        // Limit side length to conform to max scale and min scale.
        scale[0] = getWidth(target) * distScale;                        // new X length
        // Height follows width through aspectRatio, so the rect keeps its proportions at every
        // step.
        scale[1] = (float)(scale[0] / aspectRatio);
        float origLenX = getWidth(target);
        float origLenY = getHeight(target);
        // Example: a view 200 px wide and a pinch giving 1200 px is 6x, so the width is clamped to
        // 1000 px and the height is recomputed from it.
        float newScale = scale[0] / target.getWidth();
        if (newScale > maxScale) {
            scale[0] = target.getWidth() * maxScale;
            scale[1] = (float)(scale[0] / aspectRatio);
        }
        else if (newScale < minScale) {
            scale[0] = target.getWidth() * minScale;
            scale[1] = (float)(scale[0] / aspectRatio);
        }

        // dx/dy are used as the center offset for this step, and snapping below may
        // overwrite either axis.
        offset[0] = dx;
        offset[1] = dy;
        if (container != null) {
            float viewX = getX(target);
            float viewY = getY(target);
            float lenX = scale[0];
            float lenY = scale[1];
            float layoutW = container.getWidth();
            float layoutH = container.getHeight();
        }

        // Center before this step; snapping compares its distance to the container center with the
        // distance after adding dx/dy.
        float centerX = getX(target) + getWidth(target) / 2.0f;
        float centerY = getY(target) + getHeight(target) / 2.0f;
        if (container != null) {
            float layoutW = container.getWidth();
            float layoutH = container.getHeight();
            float targetX = layoutW / 2.0f;
            float targetY = layoutH / 2.0f;
            float oldDistX = Math.abs(targetX - centerX);
            float oldDistY = Math.abs(targetY - centerY);
            float newDistX = Math.abs(targetX - (centerX + dx));
            float newDistY = Math.abs(targetY - (centerY + dy));
            // Snap in: coming from farther than snapDistance to within it replaces the offset so
            // the center lands exactly on the container center. Snap out: moving away but staying
            // within half of snapDistance is pulled back, so a small twitch off center does not
            // escape.
            if (oldDistX > snapDistance && newDistX < oldDistX && newDistX <= snapDistance) {
                // snap in
                offset[0] = targetX - centerX;
            }
            else if (newDistX > oldDistX && newDistX <= snapDistance / 2.0f) {
                // snap out
                offset[0] = targetX - centerX;
            }
            if (oldDistY > snapDistance && newDistY < oldDistY && newDistY <= snapDistance) {
                // snap in
                offset[1] = targetY - centerY;
            }
            else if (newDistY > oldDistY && newDistY <= snapDistance / 2.0f) {
                // snap out
                offset[1] = targetY - centerY;
            }
        }

        // Both angles are reduced to 0..90 so prevSnapped and currSnapped test whether each is
        // within 5 degrees of a multiple of 90.
        float r = getRotation(target);
        float newRotation = r + rotate;
        {
            float prev = r % 360.0f;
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

            // Landing in the window snaps to the nearest multiple of 90 in either direction.
            // From 80 turning to 86 gives 90, and from 10 turning to 4 gives 0.
            if (newRotation > r) {
                // Already in the window: r keeps the current rotation until more than
                // snapDelayMillis has passed since the snap, and then follows the gesture.
                if (prevSnapped) {
                    if (System.currentTimeMillis() - lastSnapTime > snapDelayMillis) {
                        r = newRotation;
                    }
                }
                else {
                    if (currSnapped) {
                        lastSnapTime = System.currentTimeMillis();
                        // Entering the window starts the hold; a negative angle rounds the same
                        // way, so -87 gives -90.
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
        }

        // fromUser is true because every call here comes from a touch gesture.
        setTransform(target,
                getX(target) + offset[0], getY(target) + offset[1],
                scale[0], scale[1],
                r,
                true);

        // Re-evaluated after the transform so the guide reflects the snapped center.
        updateGuide();
    }

    /**
     * Replaces the container and target. The previous guide line is detached from whatever parent
     * holds it, and a fresh one is made for the new container, or none when the container is null.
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

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Applies the final geometry; x and y are the top-left corner, since the center is computed as
     * x plus half the width.
     */
    protected abstract void setTransform(V target, float x, float y, float width, float height, float rotation, boolean fromUser);

    /**
     * Receives absolute drag positions from onDrag.
     */
    protected abstract void moveTo(float x, float y);

    protected abstract float getX(V target);

    protected abstract float getY(V target);

    protected abstract float getWidth(V target);

    protected abstract float getHeight(V target);

    protected abstract float getRotation(V target);

}
