package com.welnolix.background.remover.widget.canvasview.frame;

import android.widget.FrameLayout;

import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.widget.gesture.TouchGestureHandler;

public class ItemFrameController extends TouchGestureHandler {
    private ItemBase item;
    private EditBorderView target;

    public ItemFrameController() {
    }

    /**
     * Frame gestures here do nothing beyond the null checks. onDrag reads the target's position,
     * so bind must be called before any drag.
     */
    @Override
    protected void onDown(float x, float y) {
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        if (item == null) {
            return;
        }
        // the computed values are currently not used
        FrameLayout target1 = this.target;
        // The angle between the primary pointer and the target's centre. The centre uses the
        // layout params size, not the measured size.
        GeometryUtils.angleBetween(prevPrimary[0], prevPrimary[1], target1.getX() + target1.getLayoutParams().width / 2f, target1.getY() + target1.getLayoutParams().height / 2f);
        FrameLayout target2 = this.target;
        GeometryUtils.angleBetween(currPrimary[0], currPrimary[1], target2.getX() + target2.getLayoutParams().width / 2f, target2.getY() + target2.getLayoutParams().height / 2f);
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

    public void bind(EditBorderView view, ItemBase item) {
        this.item = item;
        this.target = view;
    }
}
