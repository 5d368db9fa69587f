/*
 * Supplies AsyncTextureRenderer with bitmaps from a MediaInfo, reading either its cutout path or
 * its file path and scaling each decode to the requested area limit. The constructor requests the
 * initial size limit at once, so a decode is queued during construction.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.util.TaskHandler;
import com.welnolix.background.remover.bitmap.BitmapUtil;

import java.io.IOException;

public class BitmapTextureRenderer extends AsyncTextureRenderer {

    private final MediaInfo mediaInfo;
    private boolean useCutout;

    public BitmapTextureRenderer(TaskHandler sharedGLHandler, int sizeLimit, MediaInfo mediaInfo, boolean useCutout) {
        super(sharedGLHandler);

        if (mediaInfo == null) {
            throw new RuntimeException("???");
        }
        this.mediaInfo = mediaInfo;
        this.useCutout = useCutout;
        requestFrame(sizeLimit);
    }

    @Override
    protected Bitmap decodeBitmap(int areaLimit) {
        String path = useCutout ? mediaInfo.cutoutPath : mediaInfo.filePath;
        // A fileFrom of 0 reads from a file path and 1 reads from app assets; any other value
        // throws. A failed asset read is logged and returns null, so no frame is produced.
        switch (mediaInfo.fileFrom) {
            case 0: {
                return BitmapUtil.decodeScaledFile(path, areaLimit);
            }
            case 1: {
                try {
                    return BitmapUtil.loadAssetBitmap(path, areaLimit);
                } catch (IOException e) {
                    Log.e("ImageTexAsyncGLRenderer", "onRender: ", e);
                    return null;
                }
            }
            default: {
                throw new RuntimeException("TODO");
            }
        }
    }

}
