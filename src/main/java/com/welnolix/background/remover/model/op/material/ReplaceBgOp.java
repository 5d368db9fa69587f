/*
 * Undoable replacement of a draw board's canvas background with a solid colour or with media. The
 * constructors record the current background's type, colour, media info, blend mode and
 * replaceable flag, and choose the new type. Exec clears canReplace and applies the new background
 * through the material operator, using blend mode "Multiply" for a colour. Undo puts back the
 * recorded flag and re-applies the recorded background with its own blend mode.
 */
package com.welnolix.background.remover.model.op.material;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;

/**
 * 更换背景
 */
public class ReplaceBgOp extends BaseMaterialOp {

    public boolean oriCanReplace;
    public String oriBlendMode;
    public int oriType;
    public int oriColor;
    public MediaInfo oriMediaInfo;
    public int newType;
    public int newColor;
    public MediaInfo newMediaInfo;

    public ReplaceBgOp() {
    }

    /**
     * Records the current background so undo can restore it; a media info whose resType is 1, or a
     * null one, makes the new background a colour (type PURE_COLOR).
     */
    public ReplaceBgOp(int drawBoardId, CanvasBg canvasBg, boolean oriCanReplace, MediaInfo newMediaInfo) {
        super(drawBoardId);
        this.oriCanReplace = oriCanReplace;
        this.oriBlendMode = canvasBg.blendMode;
        // For a colour background newColor starts as the current colour. Example: the current
        // background is colour 0xFF00FF00 and the new media info has resType 1, so newType is
        // PURE_COLOR and exec sets 0xFF00FF00 with the new media info. For an image background
        // newColor stays at its default 0.
        if (canvasBg.type == CanvasBg.BgType.PURE_COLOR) {
            oriColor = canvasBg.pureColor;
            oriType = CanvasBg.BgType.PURE_COLOR;
            oriMediaInfo = canvasBg.getMediaInfo();
            newColor = canvasBg.pureColor;
        } else {
            oriType = CanvasBg.BgType.IMAGE;
            oriMediaInfo = canvasBg.getMediaInfo();
        }
        this.newMediaInfo = newMediaInfo;
        if (newMediaInfo != null && newMediaInfo.resType != 1) {
            newType = CanvasBg.BgType.IMAGE;
        } else {
            newType = CanvasBg.BgType.PURE_COLOR;
        }
    }

    public ReplaceBgOp(int drawBoardId, CanvasBg canvasBg, boolean oriCanReplace, int newColor, boolean needOriAsNew) {
        super(drawBoardId);
        this.oriCanReplace = oriCanReplace;
        this.oriBlendMode = canvasBg.blendMode;
        if (canvasBg.type == CanvasBg.BgType.PURE_COLOR) {
            oriColor = canvasBg.pureColor;
            oriType = CanvasBg.BgType.PURE_COLOR;
            oriMediaInfo = canvasBg.getMediaInfo();
            // When needOriAsNew is false the current media info is carried into the new colour
            // background; when it is true, or the current background is an image, newMediaInfo
            // stays null.
            if (!needOriAsNew) {
                newMediaInfo = canvasBg.getMediaInfo();
            }
        } else {
            oriType = CanvasBg.BgType.IMAGE;
            oriMediaInfo = canvasBg.getMediaInfo();
        }
        this.newColor = newColor;
        newType = CanvasBg.BgType.PURE_COLOR;
    }

    @Override
    public void exec(OperatorHub opHub) {
        CanvasBg canvasBg = getCanvasBg(opHub);
        // The flag is cleared before the new background is set; undo restores the value captured
        // in the constructor.
        canvasBg.canReplace = false;
        if (newType == CanvasBg.BgType.PURE_COLOR) {
            opHub.materialOperator.setColorBackground(getDrawBoard(opHub), canvasBg, newColor, newMediaInfo, "Multiply");
        } else {
            opHub.materialOperator.setMediaBackground(getDrawBoard(opHub), canvasBg, newMediaInfo);
        }
    }

    @Override
    public void undo(OperatorHub opHub) {
        CanvasBg canvasBg = getCanvasBg(opHub);
        canvasBg.canReplace = oriCanReplace;
        if (oriType == CanvasBg.BgType.PURE_COLOR) {
            opHub.materialOperator.setColorBackground(getDrawBoard(opHub), canvasBg, oriColor, oriMediaInfo, oriBlendMode);
        } else {
            opHub.materialOperator.setMediaBackground(getDrawBoard(opHub), canvasBg, oriMediaInfo);
        }
    }

    @Override
    public String opTip() {
        return App.context.getString(R.string.op_tip31);
    }

    @Override
    public boolean needCheckProFeatures() {
        return true;
    }
}
