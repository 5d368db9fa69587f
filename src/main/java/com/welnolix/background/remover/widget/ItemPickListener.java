/*
 * Callbacks from a PxCanvasView: an item was picked, empty space was picked, or a release
 * happened.
 */
package com.welnolix.background.remover.widget;

import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;

public interface ItemPickListener {
    void onItemPicked(PxCanvasView canvasView, ItemBase item);

    void onEmptyPicked(PxCanvasView canvasView);

    void onReleased();
}
