/*
 * Keeps an erase mask in cycling framebuffers and draws an image through that mask on each call.
 * On the first render, or after params.needReset, the mask is seeded from the saved cutout bitmap
 * or from solid black. An EraserProgram pass then stamps the current brush point, and a
 * MaskRenderer pass runs while reversing. Finally EraserShowProgram draws the image with the
 * resulting mask into the caller's context. Programs and buffers are created lazily inside render
 * and freed together by release.
 */
package com.welnolix.background.remover.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.CycleFrameBuffer;
import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.gl.mask.MaskRenderer;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.utils.graphics.IntSize;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

public class EraserRenderer {

    private MaskRenderer maskRenderer;
    private EraserProgram eraserProgram;
    private EraserShowProgram eraserShowProgram;
    private ImageProgram imageProgram;

    /**
     * Set directly by callers; when it is null, render only copies the input image to the target.
     */
    public EraserParams params;
    private boolean previewing;

    /**
     * Each pass reads current() and draws into the buffer that advance() returns, so one step's
     * output becomes the next step's input.
     */
    private CycleFrameBuffer frameBuffers;
    private int width;
    private int height;

    public void render(FramebufferPool pool, RenderContext ctx, GlTexture inputTexture) {

        // The size is re-read on every call, but the buffers are sized only when created, so a new
        // size takes effect only after a reset or a release.
        width = ctx.width();
        height = ctx.height();

        if(imageProgram == null) {
            imageProgram = new ImageProgram();
        }

        // With no params the input is drawn unchanged with an identity matrix, and no mask buffers
        // are created.
        if (params == null) {
            imageProgram.ensureProgram();
            imageProgram.setViewport(0, 0, width, height);
            imageProgram.useProgram();
            imageProgram.getVertexMatrix().setIdentity();
            imageProgram.bindTexture("inputImageTexture", inputTexture);
            imageProgram.render(ctx);
            GLES20.glUseProgram(0);
            return;
        }

        // Dropping the buffers makes the block below seed a fresh mask, and clearing the flag
        // makes that happen once per request.
        if(params.needReset) {
            if(frameBuffers != null) {
                frameBuffers.release();
                frameBuffers = null;
            }
            params.needReset = false;
        }

        if(frameBuffers == null) {
            frameBuffers = new CycleFrameBuffer(pool, new IntSize(width, height), false);

            // Seed the mask with the cutout image, or solid black when there is none.
            GlTexture maskTex = pool.acquireTexture(1, width, height, "eraserT");
            Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            if(params != null && params.mediaInfo != null) {
                MediaInfo mediaInfo = params.mediaInfo;
                Bitmap bitmap = BitmapUtil.decodeScaledFile(mediaInfo.cutoutPath, width * height);
                if(bitmap != null) {
                    CutInfo cutInfo = new CutInfo(mediaInfo.cutInfo);
                    // The cut rectangle is scaled from the media's fixed size to the render size.
                    // With fixedW 1000 and width 500 the factor is 0.5, so cutX 200 becomes 100.
                    cutInfo.scale(width * 1f / mediaInfo.fixedW(), height * 1f / mediaInfo.fixedH());
                    // The whole cutout is stretched into the scaled cut rectangle, and the rest of
                    // the new ARGB bitmap stays transparent.
                    canvas.drawBitmap(
                            bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
                            new RectF(cutInfo.cutX, cutInfo.cutY, cutInfo.cutX + cutInfo.cutW, cutInfo.cutY + cutInfo.cutH), null);
                    BitmapUtil.recycleBitmap(bitmap);
                } else {
                    canvas.drawColor(Color.BLACK);
                }
            } else {
                canvas.drawColor(Color.BLACK);
            }

            maskTex.uploadBitmap(maskBitmap);
            BitmapUtil.recycleBitmap(maskBitmap);

            imageProgram.ensureProgram();
            imageProgram.setViewport(0, 0, width, height);
            imageProgram.useProgram();
            imageProgram.getVertexMatrix().setIdentity();
            // Only this seeding pass flips vertically. The matrix is reset to identity first, so a
            // flip from an earlier call does not stack.
            imageProgram.getVertexMatrix().flipVertical();

            imageProgram.bindTexture("inputImageTexture", maskTex);
            imageProgram.render(frameBuffers.advance());
            GLES20.glUseProgram(0);

            // The temporary texture goes back to the pool once its contents are in the
            // framebuffer.
            pool.releaseTexture(maskTex);
        }

        if(eraserShowProgram == null) {
            eraserShowProgram = new EraserShowProgram();
        }

        if(eraserProgram == null) {
            eraserProgram = new EraserProgram();
        }

        if(params.currP != null) {
            eraserProgram.ensureProgram();
            eraserProgram.setViewport(0, 0, width, height);
            eraserProgram.useProgram();
            eraserProgram.setParams(params);
            // The mask is fetched before advance(), so the shader reads the previous mask while
            // writing the next one.
            GlTexture maskTexture = frameBuffers.current();
            eraserProgram.draw(frameBuffers.advance(), inputTexture, maskTexture);
            GLES20.glUseProgram(0);
        }

        // While reversing, MaskRenderer passes the current mask into the next buffer using the
        // full-screen quad buffers.
        if(params.isReversing) {
            if(maskRenderer == null) {
                maskRenderer = new MaskRenderer();
            }
            GLES20.glViewport(0, 0, width, height);
            GlTexture current =  frameBuffers.current();
            frameBuffers.advance().bind();
            maskRenderer.draw(current.getTexId(), GlUtil.QUAD_VERTEX_BUFFER, GlUtil.QUAD_TEX_BUFFER);
            frameBuffers.unbindCurrent();
        }

        params.setSafe();

        eraserShowProgram.ensureProgram();
        eraserShowProgram.setViewport(0, 0, width, height);
        eraserShowProgram.useProgram();
        // Restore display is used only in RESTORE mode and only while not previewing.
        eraserShowProgram.setRestore(!previewing && params.mode == EraserParams.RESTORE);
        eraserShowProgram.setDebugMark(true, 0);
        // The final pass draws onto the caller's context, combining the input image with the
        // latest mask.
        eraserShowProgram.draw(ctx, inputTexture, frameBuffers.current());
        GLES20.glUseProgram(0);
    }

    /**
     * Each object is nulled after release, so the next render recreates it instead of using a
     * freed program.
     */
    public void release() {
        if(eraserProgram != null) {
            eraserProgram.release();
            eraserProgram = null;
        }
        if(eraserShowProgram != null) {
            eraserShowProgram.release();
            eraserShowProgram = null;
        }
        if(maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }
        if(imageProgram != null) {
            imageProgram.release();
            imageProgram = null;
        }
        if(frameBuffers != null) {
            frameBuffers.release();
            frameBuffers = null;
        }
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }
}
