/*
 * Builds a Bitmap from a base texture and a mask in two stages on the GL thread. First a multiply
 * blend of base and mask is drawn into one pool target. Then MaskRefineRenderer replaces colors
 * and refines edges from that target into a second one, which is read back. Both helpers are
 * created on the first blend call and reused until release.
 */
package com.welnolix.background.remover.gl.mask;

import android.graphics.Bitmap;

import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

import android.opengl.GLES20;

public class SegmentationProcessor {
    private MaskRefineRenderer replacePass;

    private MultiplyBlendFilter multiplyFilter;

    /**
     * Both pool targets measure width × height; the two input textures are only sampled and are
     * never recycled here.
     */
    public Bitmap blend(FramebufferPool pool,
                        int width, int height, GlTexture baseTexture, GlTexture maskTexture) {
        RenderTarget resultBuffer;
        resultBuffer = pool.getRenderTarget(1, width, height
                , SegmentationProcessor.class.getSimpleName() + " resFb");

        if (multiplyFilter == null) {
            multiplyFilter = new MultiplyBlendFilter();
        }

        if (replacePass == null) {
            replacePass = new MaskRefineRenderer();
        }

        RenderTarget maskResBuffer = pool.getRenderTarget(1, resultBuffer.width(), resultBuffer.height()
                , SegmentationProcessor.class.getSimpleName() + " maskFb");

        multiplyFilter.ensureProgram();
        multiplyFilter.useProgram();
        multiplyFilter.setViewport(0, 0, maskResBuffer.width(), maskResBuffer.height());
        multiplyFilter.setDebugMark(true, 0);

        multiplyFilter.bindTexture("inputImageTexture", baseTexture);

        multiplyFilter.bindTexture("inputImageTexture2", maskTexture);

        multiplyFilter.render(maskResBuffer);

        GLES20.glUseProgram(0);

        // The multiply result stays checked out until this point, because its color attachment is
        // the input of the refine stage.
        replacePass.replaceColor(pool, resultBuffer, maskResBuffer.getColorAttachment());

        pool.recycleTarget(maskResBuffer);

        // The pixels are read back before resultBuffer is recycled, since they come from its
        // attachment.
        Bitmap bitmap = resultBuffer.toBitmap();

        pool.recycleTarget(resultBuffer);

        return bitmap;
    }

    public void release() {
        if (multiplyFilter != null) {
            multiplyFilter.release();
        }
        if (replacePass != null) {
            replacePass.release();
        }
    }
}
