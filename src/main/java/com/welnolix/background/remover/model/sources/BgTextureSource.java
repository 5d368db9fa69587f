/*
 * Texture item under source/texture/ with a blend mode defaulting to "Multiply". The EMPTY_TEXTURE
 * name stands for the "no texture" choice.
 */
package com.welnolix.background.remover.model.sources;

import com.welnolix.background.remover.download.DownloadState;

public class BgTextureSource extends BaseImageSource {
    public String blendMode = "Multiply";
    public static final String EMPTY_TEXTURE = "EMPTY_TEXTURE_D";

    public BgTextureSource() {
    }

    public boolean isNone() {
        return EMPTY_TEXTURE.equals(name);
    }

    @Override
    public String getTypeName() {
        return SourceType.TEXTURE;
    }

    @Override
    public boolean updateDownloadState() {
        // The empty texture has no file to fetch, so it is reported as downloaded without touching
        // disk; other names take the base file check.
        if (EMPTY_TEXTURE.equals(name)) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        return super.updateDownloadState();
    }

    public BgTextureSource(String name) {
        super(name);
    }

}
