/*
 * Gives PaintPreviewView a rounded-rectangle outline from its stored width, height and
 * cornerRadius, ignoring the view argument; before the first size change the outline is empty.
 */
package com.welnolix.background.remover.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class RoundOutlineProvider extends ViewOutlineProvider {
    final PaintPreviewView view;

    RoundOutlineProvider(PaintPreviewView previewView) {
        super();
        view = previewView;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, this.view.width, this.view.height,
                this.view.cornerRadius);
    }
}
