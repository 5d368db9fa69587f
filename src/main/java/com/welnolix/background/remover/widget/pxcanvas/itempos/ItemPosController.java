/*
 * Positions an ItemPosEditView from drag and scale gestures through TouchTransformHandler and
 * tells listeners when a user change starts, steps and ends. The base class calls setTransform,
 * which forwards to applyTransform. That method lays out the view and, for user-driven calls,
 * sends onStart once per gesture and onChange on every call. onDown clears the notified flag, and
 * onUp sends onEnd with the changed flag and then resets both. Unlike the canvas variant, it has
 * no handle hit test, no snapping and no tap callback.
 */
package com.welnolix.background.remover.widget.pxcanvas.itempos;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.widget.gesture.TouchTransformHandler;

import java.util.LinkedList;

/**
 * 实时控件{@link ItemPosEditView}控制器。
 */
public class ItemPosController extends TouchTransformHandler {
    /**
     * Listeners in registration order; null is never added.
     */
    private final LinkedList<ItemPosTouchListener> listeners = new LinkedList<>();
    /**
     * Set by the first user-driven transform of a gesture; it guards onEnd in onUp.
     */
    private boolean notified;
    private ItemBase item;
    /**
     * True once a transform has happened while isDragging() was true; reported by onEnd.
     */
    private boolean changed;


    /**
     * Reused by containsPoint, so hit testing allocates nothing.
     */
    private final float[] points = new float[2];
    private final Matrix matrix = new Matrix();

    @Override
    protected void onDown(float downX, float downY) {
        super.onDown(downX, downY);
        notified = false;
    }

    @Override
    protected void onUp(float upX, float upY, boolean tap) {
        // onEnd is only sent when onStart was sent, and both flags are cleared even after a plain
        // tap, so the next gesture starts clean.
        super.onUp(upX, upY, tap);
        if (notified) {
            for (ItemPosTouchListener listener : listeners) {
                notifyEnd(listener);
            }
        }
        notified = false;
        changed = false;
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        // Gestures are ignored until attach has been given a non-null item.
        if (item == null) {
            return;
        }
        super.onDrag(x, y, dx, dy);
    }

    @Override
    protected void onScale(float dx, float dy, float scaleFactor, float offsetAngle) {
        if (item == null) {
            return;
        }
        super.onScale(dx, dy, scaleFactor, offsetAngle);
    }

    @Override
    protected void setTransform(View v, float newX, float newY, float newWidth, float newHeight, float newRotation, boolean fromUser) {
        applyTransform((ItemPosEditView) v, newX, newY, newWidth, newHeight, newRotation, fromUser);
    }

    @Override
    protected float getHeight(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getContentHeight();
    }

    @Override
    protected float getRotation(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getRotation();
    }

    @Override
    protected float getWidth(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getContentWidth();
    }

    @Override
    protected float getX(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getContentLeft();
    }

    @Override
    protected float getY(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getContentTop();
    }

    @Override
    protected boolean containsPoint(float x, float y) {
        ItemPosEditView target = (ItemPosEditView) getTarget();
        if (target == null) {
            return false;
        }
        if (!target.isControlsVisible()) {
            return false;
        }

        // （x、y) 转换到新点的坐标。
        // 新点Center点与ItemPosEditView的中心点重合。
        points[0] = x;
        points[1] = y;
        float rotation = target.getRotation();
        matrix.reset();
        // Undo the view's rotation about its frame centre, then convert to the view's local
        // coordinates before testing the bottom-right resize square.
        matrix.setRotate(-rotation, target.getX() + target.getWidth() / 2f, target.getY() + target.getHeight() / 2f);
        matrix.mapPoints(points);
        return target.isInResizeCorner(points[0] - target.getX(), points[1] - target.getY());
    }

    public void addListener(ItemPosTouchListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * fromUser here is the user-driven flag: only those calls send notifications, and
     * onStart is sent once before the first onChange.
     */
    protected void applyTransform(ItemPosEditView v, float newX, float newY, float newWidth, float newHeight, float newRotation, boolean fromUser) {
        if (fromUser && !notified) {
            notified = true;
            for (ItemPosTouchListener listener : listeners) {
                listener.onStart(item);
            }
        }


        // The view keeps its current rotation here; newRotation only reaches the listeners.
        v.updateLayout(newX, newY, newWidth, newHeight, v.getRotation());
        if (fromUser) {
            for (ItemPosTouchListener listener : listeners) {
                notifyChange(newX, newY, newWidth, newHeight, newRotation, listener);
            }
        }

        if (isDragging()) {
            changed = true;
        }
    }

    /**
     * The first layout passes fromUser false, so no listener hears about it. The aspect ratio uses
     * float division, so a height of zero yields infinity.
     */
    public void attach(ItemBase item, ViewGroup parent, ItemPosEditView target, float x, float y, float width, float height, float rotation) {
        super.attach(parent, target);
        this.item = item;
        if (item != null) {
            applyTransform((ItemPosEditView) getTarget(), x, y, width, height, rotation, false);
            setAspectRatio(width / height);
        }
    }

    public void notifyChange(float x, float y, float width, float height, float rotation, ItemPosTouchListener listener) {
        listener.onChange(item, x, y, width, height, rotation);
    }

    public void notifyEnd(ItemPosTouchListener listener) {
        listener.onEnd(item, changed);
    }

    /**
     * Listeners get onStart, then any number of onChange calls, then onEnd with whether a
     * transform happened while dragging.
     */
    public interface ItemPosTouchListener {
        void onStart(ItemBase item);

        void onEnd(ItemBase item, boolean changed);

        void onChange(ItemBase item, float x, float y, float width, float height, float rotation);
    }
}
