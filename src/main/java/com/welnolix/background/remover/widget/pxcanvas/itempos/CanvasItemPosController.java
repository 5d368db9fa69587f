/*
 * Drives an ItemPosEditView from touch gestures and reports each user-driven move, resize or
 * rotation to registered listeners. The base handler turns drags and scales into applyTransform
 * calls. This class lays out the view and sends onStart once per gesture, onChange on every user
 * step, and then onTap and onEnd from onUp. The notified and changed flags last for one gesture:
 * onDown clears notified, applyTransform sets both, and onUp reports them and clears them. Hit
 * tests undo the view's rotation around its centre before asking the view what lies under the
 * point, and snap sizes come from the first listener's bounds.
 */
package com.welnolix.background.remover.widget.pxcanvas.itempos;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.widget.gesture.TransformTouchHandler;

import java.util.LinkedList;

/**
 * 实时控件{@link ItemPosEditView}控制器。
 */
public class CanvasItemPosController extends TransformTouchHandler {
    /**
     * Kept in registration order; the first entry also supplies the snap bounds.
     */
    private final LinkedList<CanvasItemPosListener> listeners = new LinkedList<>();
    /**
     * True once onStart has gone out for the current gesture, so onEnd is only sent for gestures
     * that sent onStart.
     */
    private boolean notified;
    private ItemBase item;
    /**
     * Set when a transform happens while the target is being touched; it is passed to onEnd and
     * cleared in onUp.
     */
    private boolean changed;
    /**
     * Scratch buffer and matrix shared by both hit tests, so a touch event allocates nothing.
     */
    private final float[] points = new float[2];
    private final Matrix matrix = new Matrix();

    /**
     * Null is ignored; a listener added twice is stored twice and notified twice.
     */
    public void addListener(CanvasItemPosListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Calls with fromUser false, such as the initial layout from attach, update the view without
     * any notification.
     */
    protected void applyTransform(ItemPosEditView v, float x, float y, float width, float height, float rotation, float offsetX, float offsetY, boolean fromUser) {
        if (fromUser && !notified) {
            notified = true;
            for (CanvasItemPosListener listener : listeners) {
                notifyStart(listener);
            }
        }

        // The view is laid out only while getHitIndex() is -1, the value hitTestIndex returns when
        // no size handle is under the point; during a handle drag only the listeners see the new
        // values.
        if (getHitIndex() == -1) {
            v.updateLayout(x, y, width, height, rotation);
        }

        if (fromUser) {
            for (CanvasItemPosListener listener : listeners) {
                notifyChange(x, y, width, height, rotation, offsetX, offsetY, listener);
            }
        }

        if (isTouchingTarget()) {
            changed = true;
        }
    }

    /**
     * The target and the item are stored before the first layout, so applyTransform can cast the
     * attached target. A null item leaves the view unpositioned, and onDrag and onScale then do
     * nothing. The aspect ratio uses float division, so a height of 0 gives infinity instead of
     * throwing.
     */
    public void attach(ItemBase item, ViewGroup parent, ItemPosEditView target, float x, float y, float width, float height, float rotation) {
        super.attachTo(parent, target);
        this.item = item;
        if (item != null) {
            applyTransform((ItemPosEditView) getTarget(), x, y, width, height, rotation, 0, 0, false);
            setAspectRatio(width / height);
        }
    }

    public void notifyStart(CanvasItemPosListener listener) {
        listener.onStart(item, getHitIndex());
    }

    public void notifyChange(float x, float y, float width, float height, float rotation, float offsetX, float offsetY, CanvasItemPosListener listener) {
        listener.onChange(item, x, y, width, height, rotation, offsetX, offsetY, getHitIndex());
    }

    public void notifyEnd(CanvasItemPosListener listener) {
        listener.onEnd(item, changed, getHitIndex());
    }

    @Override
    protected void onDown(float x, float y) {
        super.onDown(x, y);
        notified = false;
    }

    /**
     * onTap goes out to the listeners before onEnd. The state is reset afterwards even when no
     * start was sent.
     */
    @Override
    protected void onUp(float x, float y, boolean tap) {
        super.onUp(x, y, tap);
        if (tap) {
            for (CanvasItemPosListener listener : listeners) {
                listener.onTap(x, y);
            }
        }
        if (notified) {
            for (CanvasItemPosListener listener : listeners) {
                notifyEnd(listener);
            }
        }
        notified = false;
        changed = false;
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        // Without an attached item, gestures are dropped before the base class can produce
        // transforms.
        if (item == null) {
            return;
        }
        super.onDrag(x, y, dx, dy);
    }

    @Override
    protected void onScale(float dx, float dy, float scale, float rotation) {
        if (item == null) {
            return;
        }
        super.onScale(dx, dy, scale, rotation);
    }

    @Override
    protected void applyTransform(View v, float left, float top, float width, float height, float rotation, float offsetX, float offsetY, boolean fromUser) {
        applyTransform((ItemPosEditView) v, left, top, width, height, rotation, offsetX, offsetY, fromUser);
    }

    @Override
    protected boolean isSnapEnabled() {
        // Snapping is only turned on for the canvas background item.
        if (item instanceof CanvasBg) {
            return true;
        }
        return false;
    }

    @Override
    protected float getHeight(View v) {
        ItemPosEditView target = (ItemPosEditView) v;
        return target.getContentHeight();
    }

    @Override
    protected float getSnapHeight(View v) {
        // With no listener there is nothing to snap to, so 0 is returned.
        if (listeners.size() == 0) {
            return 0;
        } else {
            CanvasItemPosListener listener = listeners.get(0);
            Rect bounds = listener.getBounds();
            return bounds.height();
        }
    }

    @Override
    protected float getSnapWidth(View v) {
        if (listeners.size() == 0) {
            return 0;
        } else {
            CanvasItemPosListener listener = listeners.get(0);
            Rect bounds = listener.getBounds();
            return bounds.width();
        }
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
        // Returns true only when the point falls in the view's bottom-right resize square; with
        // controls hidden, the square can never be hit.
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
        // Rotating by the negative angle around the frame centre maps a screen point into the
        // unrotated frame, and subtracting getX/getY then gives local coordinates. getX and
        // getWidth describe the frame, which can be larger than the content when updateLayout
        // enforces its minimum size.
        matrix.setRotate(-rotation, target.getX() + target.getWidth() / 2f, target.getY() + target.getHeight() / 2f);
        matrix.mapPoints(points);
        return target.isInResizeCorner(points[0] - target.getX(), points[1] - target.getY());
    }

    @Override
    protected int hitTestIndex(float x, float y) {
        ItemPosEditView view = (ItemPosEditView) getTarget();
        if (view == null) {
            return -1;
        }

        // With the handles hidden, no index is reported even if the point lies over one.
        if (!view.isSizeHandlesVisible()) {
            return -1;
        }

        points[0] = x;
        points[1] = y;
        float rotation = view.getRotation();
        matrix.reset();
        matrix.setRotate(-rotation, view.getX() + view.getWidth() / 2f, view.getY() + view.getHeight() / 2f);
        matrix.mapPoints(points);

        // The result is 1 to 4 for top, left, bottom and right, or -1 when no handle is hit.
        return view.getHandleAt(points[0] - view.getX(), points[1] - view.getY());
    }

    /**
     * Each callback that takes a handleIndex receives the index current at that moment, which is
     * -1 when no size handle was hit.
     */
    public interface CanvasItemPosListener {
        void onStart(ItemBase item, int handleIndex);

        Rect getBounds();

        void onChange(ItemBase item, float x, float y, float width, float height, float rotation, float offsetX, float offsetY, int handleIndex);

        void onTap(float x, float y);

        void onEnd(ItemBase item, boolean changed, int handleIndex);
    }
}
