/*
 * Undoable operation that adds a group of draw boards to the project and takes the same group away
 * on undo. The constructor keeps clones of the given boards, so later edits to the caller's boards
 * do not change what exec adds. Both exec and undo hand that stored list to the board operator.
 */
package com.welnolix.background.remover.model.op.drawboard;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.OpBase;
import com.welnolix.background.remover.model.project.DrawBoard;

import java.util.ArrayList;
import java.util.List;

public class BatchAddDrawBoardOp extends OpBase {

    private final List<DrawBoard> drawBoards = new ArrayList<>();

    public BatchAddDrawBoardOp(List<DrawBoard> drawBoards) {
        for (DrawBoard it : drawBoards) {
            try {
                // A clone failure is rethrown unchecked, so construction ends there and no op with
                // a partial list is built.
                this.drawBoards.add(it.clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void exec(OperatorHub opHub) {
        opHub.boardOperator.addDrawBoards(drawBoards);
    }

    @Override
    public void undo(OperatorHub opHub) {
        opHub.boardOperator.removeDrawBoards(drawBoards);
    }

    @Override
    public int getShowDrawBoardId() {
        // An empty batch returns -1; otherwise the first stored board's id is the one reported to
        // show.
        if (drawBoards == null || drawBoards.isEmpty()) {
            return -1;
        }

        return drawBoards.get(0).boardId;
    }

    @Override
    public int getEffectDrawBoardId() {
        return -1;
    }

    @Override
    public String opTip() {
        return App.context.getString(R.string.op_tip12);
    }

}
