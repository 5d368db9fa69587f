/*
 * Sets a draw board's canvas background and copies visible parameters onto an item, then reports
 * each change to the listener under the board's id. Both background setters place the background's
 * visible area within the board's preview size, preW by preH. The area either covers the preview
 * from the origin or takes the CropRect that AppHelper.fitCenter returns for the media's fixedCutA
 * ratio. Only the colour setter takes its blend mode from the caller.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.utils.graphics.AreaF;

public class MaterialOperator extends BaseOperator {
    public MaterialOperator(OperatorHub hub, Project project, OperationListener listener) {
        super(hub, project, listener);
    }

    /**
     * Type PURE_COLOR is the colour background; with no fixed image the area covers the whole
     * preview, otherwise it is a region derived from the preview size and the image's ratio value.
     */
    public void setColorBackground(DrawBoard board, CanvasBg canvasBg, int color, MediaInfo fixedImage
            , String blendMode){
        canvasBg.type = CanvasBg.BgType.PURE_COLOR;
        canvasBg.pureColor = color;
        canvasBg.setMediaInfo(fixedImage);

        AreaF area = canvasBg.getVisibleParams().area;
        if (fixedImage == null) {
            area.setSize(board.preW, board.preH);
            area.setPos(0, 0);
        } else {
            // fixedCutA is narrowed to float for fitCenter. The returned region supplies both the
            // size and the top-left position of the area.
            CropRect region = androidx.core.app.AppHelper.fitCenter(board.preW, board.preH, (float) fixedImage.fixedCutA());
            area.setSize(region.width, region.height);
            area.setPos(region.x, region.y);
        }

        canvasBg.blendMode = blendMode;
        listener.notifyBackgroundChanged(board.boardId, canvasBg);
    }

    /**
     * Type IMAGE is the media background; mediaInfo must be non-null because its ratio is read
     * directly. The blend mode is always forced to "Multiply".
     */
    public void setMediaBackground(DrawBoard board, CanvasBg bg, MediaInfo mediaInfo){
        bg.type = CanvasBg.BgType.IMAGE;
        bg.setMediaInfo(mediaInfo);

        AreaF area = bg.getVisibleParams().area;
        // The region is worked out the same way as for a colour background with a fixed image.
        CropRect region = androidx.core.app.AppHelper.fitCenter(board.preW, board.preH, (float) mediaInfo.fixedCutA());
        area.setSize(region.width, region.height);
        area.setPos(region.x, region.y);
        bg.blendMode = "Multiply";
        listener.notifyBackgroundChanged(board.boardId, bg);
    }

    public void updateVisibleItem(DrawBoard board, ItemBase item, VisibleParams visibleParams){
        // An item that does not implement CanVisible is ignored, and no notification is sent for
        // it.
        if (item instanceof CanVisible){
            CanVisible canVisible = (CanVisible) item;
            // Both copies run under one lock on the AppHelper class. Other code that also locks
            // AppHelper.class therefore sees either neither copy done or both done.
            synchronized (androidx.core.app.AppHelper.class){
                androidx.core.app.AppHelper.copyVisibleParams(canVisible, visibleParams);
                androidx.core.app.AppHelper.copyArea(canVisible, visibleParams.area);
            }

            // The listener is called outside the lock.
            listener.notifyItemChanged(board.boardId, item);
        }
    }

}
