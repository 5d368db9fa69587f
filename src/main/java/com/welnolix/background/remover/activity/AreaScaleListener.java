/*
 * Runs a scale animation on one visible item. On each frame it sets the item's area to the base
 * area's size times the animated value and keeps the base center. It then asks the edit panel, if
 * there is one, to lay out and redraw.
 */
package com.welnolix.background.remover.activity;

import android.animation.ValueAnimator;

import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;

class AreaScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final EditActivity activity;
    final CanVisible visible;
    final AreaF baseArea;

    AreaScaleListener(final EditActivity activity, final CanVisible visible, final AreaF baseArea) {
        this.activity = activity;
        this.visible = visible;
        this.baseArea = baseArea;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        float progress = (float) animation.getAnimatedValue();
        AreaF area = visible.getVisibleParams().area;
        // For example, a 200x100 base at value 0.5 gives 100x50. The center is set after the size,
        // so the item grows or shrinks around the base center.
        area.setSize(baseArea.w * progress, baseArea.h * progress);
        area.setCenterPos(baseArea.cx(), baseArea.cy());
        PxCanvasView pxCanvasView = activity.binding.editView.getEditPanel();
        // With no panel, the area still changes, but nothing is laid out or redrawn on this frame.
        if (pxCanvasView != null) {
            pxCanvasView.updateLayout();
            pxCanvasView.refreshEditViews();
        }
    }
}
