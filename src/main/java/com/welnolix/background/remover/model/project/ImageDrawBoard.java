/*
 * A draw board built from one image's media info. Its size comes from either the cut-out or the
 * fixed dimensions, and it carries eraser parameters and two flags.
 */
package com.welnolix.background.remover.model.project;

import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

import java.util.ArrayList;

public class ImageDrawBoard extends DrawBoard {

    public ImageDrawBoard(MediaInfo mediaInfo) {
        this(mediaInfo, false);
    }

    /**
     * Example: when useCutout is true, cutW and cutH become the preview size. The original size is
     * the same values truncated to int, and the background's visible area is set to the preview
     * size.
     */
    public ImageDrawBoard(MediaInfo mediaInfo, boolean useCutout) {
        super();
        this.preW = useCutout ? mediaInfo.cutW() : mediaInfo.fixedW();
        this.preH = useCutout ? mediaInfo.cutH() : mediaInfo.fixedH();
        sizeParams = new SizeParams((int) preW, (int) preH);
        canvasBg = new CanvasBg(-1, mediaInfo);
        canvasBg.getVisibleParams().area.setSize(preW, preH);
        materials = new ArrayList<>();
        this.useCutout = useCutout;
    }

    public EraserParams eraserParams;
    public boolean needResWhite;
    public boolean useCutout;
}
