/*
 * Gesture handler bound to a frame view and an item through bind. Until bind supplies a non-null
 * item, the drag and scale callbacks return at once, and the down and up callbacks do nothing in
 * any case.
 */
package com.welnolix.background.remover.widget.canvasview.frame;

import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.widget.gesture.TouchGestureHandler;

public class ItemFrameController extends TouchGestureHandler {
    private ItemBase item;
    private EditBorderView target;

    public ItemFrameController() {
    }

    @Override
    protected void onDown(float x, float y) {
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        if (item == null) {
            return;
        }
        // the computed values are currently not used
        // The angle between the primary pointer and the target's centre. The centre uses the
        // layout params size, not the measured size.
        GeometryUtils.angleBetween(prevPrimary[0], prevPrimary[1], target.getX() + target.getLayoutParams().width / 2f, target.getY() + target.getLayoutParams().height / 2f);
        GeometryUtils.angleBetween(currPrimary[0], currPrimary[1], target.getX() + target.getLayoutParams().width / 2f, target.getY() + target.getLayoutParams().height / 2f);
    }

    @Override
    protected void onScale(float dx, float dy, float scale, float rotation) {
        if (item == null) {
            return;
        }
    }

    @Override
    protected void onUp(float x, float y, boolean isSingleTap) {
    }

    /**
     * Both references are stored as given. Once item is non-null, onDrag reads target's position
     * and layout params, so a non-null item must come with a non-null view.
     */
    public void bind(EditBorderView view, ItemBase item) {
        this.item = item;
        this.target = view;
    }
}
