/*
 * Undoable change of an item's visibility parameters on a draw board. The item comes from
 * getItemBase, so it can be the canvas background or a regular material. Exec applies
 * newVisibleParams and undo applies oriVisibleParams through the material operator.
 */
package com.welnolix.background.remover.model.op.material;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;

//可见性
public class VisibleOp extends BaseMaterialOp {

    public VisibleParams oriVisibleParams;
    public VisibleParams newVisibleParams;

    public VisibleOp() {
    }

    public VisibleOp(int drawBoardId, int materialId, VisibleParams oriVisibleParams, VisibleParams newVisibleParams) {
        super(drawBoardId, materialId);
        // Both parameter objects are kept as given, not copied, so the op shares them with the
        // caller.
        this.oriVisibleParams = oriVisibleParams;
        this.newVisibleParams = newVisibleParams;
    }

    @Override
    public void exec(OperatorHub opHub) {
        opHub.materialOperator.updateVisibleItem(getDrawBoard(opHub), getItemBase(opHub), newVisibleParams);
    }

    @Override
    public void undo(OperatorHub opHub) {
        opHub.materialOperator.updateVisibleItem(getDrawBoard(opHub), getItemBase(opHub), oriVisibleParams);
    }

    @Override
    public String opTip() {
        return App.context.getString(R.string.op_tip35);
    }
}
