/*
 * Renders a draw board into a bitmap on the render thread of a BoardRenderer. postExport queues
 * exportBitmap under message code 1001. If the host or its engine is missing, postExport does
 * nothing and the callback never runs. exportBitmap makes the host's EGL surface current and
 * builds the layers. It then renders the root layer into one pooled target, copies that through a
 * vertically flipped image program into a second target, and reads the second target back. The
 * callback receives null if any step throws.
 */
package com.welnolix.background.remover.widget.export;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlMatrix;
import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.model.project.DrawBoard;

/**
 * 把画板导出为缩略图
 */
class CoverExporter extends BoardRendererBase {
    public CoverExporter(DrawBoard drawBoard, BoardRenderer renderHost, int width, int height) {
        super(drawBoard, renderHost, width, height, false);
    }

    public void postExport(BitmapCallback callback) {
        if (host != null && host.renderEngine != null)
            host.renderEngine.postWithWhat(() -> exportBitmap(callback), 1001);
    }

    public void exportBitmap(BitmapCallback callback) {
        Bitmap ret = null;
        try {
            host.glContext.makeCurrent(host.eglSurface);
            createLayers();

            RenderTarget fb = host.imageCache.getRenderTarget(1, renderWidth, renderHeight, "--export1...");
            if (fb == null) {
                throw new NullPointerException("acquire FrameBuffer export fb null");
            }

            // Clearing to transparent first keeps pixels left over from an earlier use of the
            // pooled target out of the cover.
            fb.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            fb.unbind();

            rootLayer.render(fb);

            RenderTarget fbRet = host.imageCache.getRenderTarget(1, renderWidth, renderHeight, "--export2...");
            if (fbRet == null) {
                throw new NullPointerException("acquire FrameBuffer fbRet null");
            }
            fbRet.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            fbRet.unbind();

            ImageProgram imageProgram = new ImageProgram();
            imageProgram.ensureProgram();
            imageProgram.setViewport(0, 0, renderWidth, renderHeight);
            imageProgram.useProgram();
            imageProgram.bindTexture("inputImageTexture", fb.getColorAttachment());
            GlMatrix matrix = imageProgram.getVertexMatrix();
            matrix.setIdentity();
            // The flip makes the image upright for readback, because GL framebuffer rows start at
            // the bottom-left.
            matrix.flipVertical();
            imageProgram.render(fbRet);
            ret = fbRet.toBitmap();
            host.imageCache.recycleTarget(fb);
            host.imageCache.recycleTarget(fbRet);

            GLES20.glUseProgram(0);
            imageProgram.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onBitmap(ret);
    }

    interface BitmapCallback {
        void onBitmap(Bitmap ret);
    }
}
