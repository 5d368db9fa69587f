/*
 * Callback for the edit operators. Each method reports one kind of change, either a board's size,
 * its background or one item, keyed by boardId.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

public interface OperationListener {
    void notifySizeChanged(int boardId, SizeParams size);

    void notifyBackgroundChanged(int boardId , CanvasBg canvasBg);

    void notifyItemChanged(int boardId, ItemBase item);
}
