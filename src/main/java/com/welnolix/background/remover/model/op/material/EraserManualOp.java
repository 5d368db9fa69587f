/*
 * Records the eraser parameters from before and after a manual erase, and reports -1 for both the
 * board to show and the board affected.
 */
package com.welnolix.background.remover.model.op.material;

import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.OpBase;
import com.welnolix.background.remover.model.project.material.params.EraserParams;

//手动擦除
public class EraserManualOp extends OpBase {
    public EraserParams oriParams;
    public EraserParams newParams;

    public EraserManualOp(EraserParams oriParams, EraserParams newParams) {
        // Each given parameter object is passed to a new EraserParams, so the op keeps its own
        // instances rather than the caller's.
        this.oriParams = new EraserParams(oriParams);
        this.newParams = new EraserParams(newParams);
    }

    @Override
    public void exec(OperatorHub opHub) {

    }

    @Override
    public void undo(OperatorHub opHub) {

    }

    @Override
    public int getShowDrawBoardId() {
        return -1;
    }

    @Override
    public int getEffectDrawBoardId() {
        return -1;
    }

    @Override
    public String opTip() {
        return null;
    }

}
