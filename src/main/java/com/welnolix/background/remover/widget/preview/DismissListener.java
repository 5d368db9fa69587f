/*
 * Turns vertical drags on the preview photo into a shrink, slide and fade, and either dismisses
 * the popup or snaps back when the drag ends.
 */
package com.welnolix.background.remover.widget.preview;

import android.graphics.Matrix;
import android.widget.PopupWindow;

class DismissListener implements DragPhotoView.DragListener {
    final PreviewPopupView view;
    private Matrix matrix;
    final PopupWindow popup;

    DismissListener(PreviewPopupView view, PopupWindow popup) {
        this.view = view;
        this.popup = popup;
        matrix = new Matrix();
    }

    @Override
    public void onDragEnd(boolean toDismiss) {
        if (toDismiss) {
            popup.dismiss();
        } else {
            // Resetting to identity restores the photo's unscaled, untranslated position, and the
            // mask goes back to fully opaque.
            matrix.reset();
            view.controller.setDisplayMatrix(matrix);
            view.binding.maskView.setAlpha(1f);
        }
    }

    @Override
    public void onDrag(float dy) {
        // Scale falls linearly with drag distance and bottoms out at 0. For a 1000 px high photo
        // and dy of 250, scale is 0.75, so the photo is shrunk about its centre, shifted down 250
        // px, and the mask drops to 0.75 alpha.
        float scale = 1 - Math.min(1f, Math.abs(dy) / view.binding.photoView.getHeight());
        matrix.setScale(scale, scale, view.binding.photoView.getWidth() / 2f, view.binding.photoView.getHeight() / 2f);
        matrix.postTranslate(0, dy);
        view.binding.maskView.setAlpha(scale);
        view.controller.setDisplayMatrix(matrix);
    }
}
