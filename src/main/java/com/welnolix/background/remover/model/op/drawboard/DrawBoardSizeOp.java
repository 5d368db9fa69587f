/*
 * Undoable resize of one draw board. It keeps the board id with the old and new size, and exec and
 * undo both look the board up by id before passing newSize or oriSize to the board operator.
 * Because only the id is stored, the op is not tied to one board object.
 */
package com.welnolix.background.remover.model.op.drawboard;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.OpBase;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

public class DrawBoardSizeOp extends OpBase {

    private int drawBoardId;
    public SizeParams oriSize;
    public SizeParams newSize;

    public DrawBoardSizeOp(int drawBoardId, SizeParams oriSize, SizeParams newSize) {
        this.drawBoardId = drawBoardId;
        this.oriSize = oriSize;
        this.newSize = newSize;
    }

    @Override
    public void exec(OperatorHub opHub) {
        opHub.boardOperator.setDrawBoardSize(getDrawBoard(opHub), newSize);
    }

    @Override
    public void undo(OperatorHub opHub) {
        opHub.boardOperator.setDrawBoardSize(getDrawBoard(opHub), oriSize);
    }

    /**
     * The lookup happens on every call, so exec and undo act on whichever board holds this id at
     * that moment.
     */
    public DrawBoard getDrawBoard(OperatorHub opHub) {
        return opHub.queryOperator.getDrawBoard(drawBoardId);
    }

    @Override
    public int getShowDrawBoardId() {
        return drawBoardId;
    }

    @Override
    public int getEffectDrawBoardId() {
        return -1;
    }

    @Override
    public String opTip() {
        return App.context.getString(R.string.op_tip15);
    }
}
