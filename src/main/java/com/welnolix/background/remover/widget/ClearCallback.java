/*
 * When the root layer renderer reports release, drops the eraser view's brush renderer reference
 * so it is not used again.
 */
package com.welnolix.background.remover.widget;

import com.welnolix.background.remover.widget.export.RootLayerRenderer;

class ClearCallback implements RootLayerRenderer.ReleaseCallback {
    final EraserView eraserView;

    ClearCallback(EraserView eraserView) {
        this.eraserView = eraserView;
    }

    @Override
    public void onReleased() {
        eraserView.brushRenderer = null;
    }
}
