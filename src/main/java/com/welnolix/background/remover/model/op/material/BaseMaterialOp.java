/*
 * Base for operations on one item inside a draw board, named by a board id and a material id.
 * Subclasses resolve their targets through the query operator on each exec or undo instead of
 * holding object references. The board id is reported both as the board to show and as the board
 * affected.
 */
package com.welnolix.background.remover.model.op.material;

import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.OpBase;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.MaterialBase;

public abstract class BaseMaterialOp extends OpBase {

    public int drawBoardId;
    public int materialId;

    public BaseMaterialOp() {
    }

    public BaseMaterialOp(int drawBoardId) {
        this.drawBoardId = drawBoardId;
    }

    public BaseMaterialOp(int drawBoardId, int materialId) {
        this.drawBoardId = drawBoardId;
        this.materialId = materialId;
    }

    @Override
    public int getShowDrawBoardId() {
        return drawBoardId;
    }

    @Override
    public int getEffectDrawBoardId() {
        return drawBoardId;
    }

    public DrawBoard getDrawBoard(OperatorHub opHub) {
        return opHub.queryOperator.getDrawBoard(drawBoardId);
    }

    /**
     * Returns null when no board has this id, so a caller must handle a missing board before
     * reading the background.
     */
    public CanvasBg getCanvasBg(OperatorHub opHub) {
        DrawBoard drawBoard = opHub.queryOperator.getDrawBoard(drawBoardId);
        if (drawBoard == null) {
            return null;
        }
        return drawBoard.canvasBg;
    }

    public MaterialBase getMaterialBase(OperatorHub opHub) {
        return opHub.queryOperator.getMaterialBase(drawBoardId, materialId);
    }

    public MaterialBase getMaterialBase(OperatorHub opHub, int materialId) {
        return opHub.queryOperator.getMaterialBase(drawBoardId, materialId);
    }

    /**
     * The canvas background is checked first: if its id equals materialId it is returned,
     * otherwise the id is looked up among the board's materials. This lets one call reach either
     * the background or a regular material.
     */
    public ItemBase getItemBase(OperatorHub opHub) {
        CanvasBg canvasBg = getCanvasBg(opHub);
        if (canvasBg != null && canvasBg.id == materialId) {
            return canvasBg;
        }
        return getMaterialBase(opHub);
    }
}
