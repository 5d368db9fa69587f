package com.welnolix.background.remover.model.project.material;

import com.welnolix.background.remover.model.project.material.params.MediaInfo;

/**
 * An image placed on a board, such as the cutout; Jackson stores it under the subtype name
 * "ImageMaterial".
 */
public class ImageMaterial extends MediaMaterial {

    /**
     * The no-argument constructor lets Jackson create the object when it reads a stored board.
     */
    public ImageMaterial() {
    }

    public ImageMaterial(int id, int layerIndex, MediaInfo mediaInfo) {
        super(id, layerIndex, mediaInfo);
    }
}
