/*
 * Forwards gestures from the base handler to the registered ItemMoveListeners, passing each
 * callback the item set through setItem, which is null if setItem never ran. Down maps to
 * onDragStart, drag to onDragMove, scale to onDragUpdate and up to onDragEnd. For each event, the
 * listeners are called one after another in list order.
 */
package com.welnolix.background.remover.widget.canvasview.track;

import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.widget.gesture.TouchGestureHandler;

import java.util.LinkedList;

public class TrackItemController extends TouchGestureHandler {
    /**
     * Every gesture callback iterates this list, so changing it from inside a listener callback
     * ends that loop with a ConcurrentModificationException.
     */
    private final LinkedList<ItemMoveListener> listeners = new LinkedList<>();
    private ItemBase item;

    public TrackItemController() {
    }

    @Override
    protected void onDown(float x, float y) {
        for (ItemMoveListener listener : listeners) {
            notifyDragStart(listener);
        }
    }

    @Override
    protected void onUp(float x, float y, boolean isSingleTap) {
        for (ItemMoveListener listener : listeners) {
            notifyDragEnd(listener);
        }
    }

    @Override
    protected void onDrag(float sx, float sy, float dx, float dy) {
        for (ItemMoveListener listener : listeners) {
            notifyDragMove(dx, dy, listener);
        }
    }

    /**
     * Scale gestures are reported as onDragUpdate, passing on the scale and rotation the base
     * handler gives.
     */
    @Override
    protected void onScale(float dx, float dy, float scale, float rotation) {
        for (ItemMoveListener listener : listeners) {
            notifyDragUpdate(scale, rotation, listener);
        }
    }

    public void notifyDragStart(ItemMoveListener listener) {
        listener.onDragStart(item);
    }

    public void notifyDragEnd(ItemMoveListener listener) {
        listener.onDragEnd(item);
    }

    public void notifyDragMove(float deltaX, float deltaY, ItemMoveListener listener) {
        listener.onDragMove(item, deltaX, deltaY);
    }

    public void notifyDragUpdate(float deltaX, float deltaY, ItemMoveListener listener) {
        listener.onDragUpdate(item, deltaX, deltaY);
    }


    /**
     * Only the item reference changes. A gesture already under way reports the new item from its
     * next callback onward.
     */
    public void setItem(ItemBase item) {
        this.item = item;
    }

    public interface ItemMoveListener {
        void onDragUpdate(ItemBase item, float deltaX, float deltaY);

        void onDragMove(ItemBase item, float deltaX, float deltaY);

        void onDragEnd(ItemBase item);

        void onDragStart(ItemBase item);
    }


}
