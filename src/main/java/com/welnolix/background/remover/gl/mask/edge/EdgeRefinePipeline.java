/*
 * A five-pass GPU chain that smooths the edges of a texture and writes the result into a given
 * render context. process runs the input through a box filter and builds a structure tensor from
 * that. It then smooths the tensor with a radius, derives a tangent field, and smooths the boxed
 * image along that field. An anti-alias box filter then draws straight into the target. Each
 * intermediate is a pool render target the size of the destination, and each goes back to the pool
 * once its last reader has drawn. The six filter programs are created in the constructor and freed
 * by release.
 */
package com.welnolix.background.remover.gl.mask.edge;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.util.SystemInfo;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.gl.texture.GlTexture;

import android.opengl.GLES20;

public class EdgeRefinePipeline {
    private BoxFilter boxFilter;
    private AntiAliasBoxFilter antiAliasFilter;
    private TensorSmoothFilter tensorSmoothFilter;
    private StructureTensorFilter structureTensorFilter;
    private SmoothTangentFilter smoothTangentFilter;
    private EdgeSmoothFilter edgeSmoothFilter;

    /**
     * This radius is passed to TensorSmoothFilter as kRadius. It is static, so one value is shared
     * by every pipeline, and the constructor may lower it from 8 to 4.
     */
    private static float edgeRadius = 8;
    /**
     * Supplies and takes back the intermediate targets; the pipeline does not own the pool, and
     * release leaves it alone.
     */
    private FramebufferPool pool;

    /**
     * Creates all six filters up front, so process never has to build a program.
     */
    public EdgeRefinePipeline(FramebufferPool pool) {
        this.pool = pool;
        // Smaller smoothing radius on low-memory devices
        if (SystemInfo.getTotalMemoryGb() < 4) {
            edgeRadius = 4;
        }
        if (boxFilter == null) {
            boxFilter = new BoxFilter();
        }
        if (antiAliasFilter == null) {
            antiAliasFilter = new AntiAliasBoxFilter();
        }
        if (tensorSmoothFilter == null) {
            tensorSmoothFilter = new TensorSmoothFilter();
        }
        if (structureTensorFilter == null) {
            structureTensorFilter = new StructureTensorFilter();
        }
        if (smoothTangentFilter == null) {
            smoothTangentFilter = new SmoothTangentFilter();
        }
        if (edgeSmoothFilter == null) {
            edgeSmoothFilter = new EdgeSmoothFilter();
        }
    }

    /**
     * The target's width and height size every intermediate. inputColorTex is only sampled and is
     * not recycled here. At most three pool targets are checked out at any moment: box, plus two
     * of tensor, smoothed tensor, tangent and edge.
     */
    public void process(GlTexture inputColorTex, RenderContext target) {
        RenderTarget boxBuffer;
        RenderTarget tensorBuffer;
        RenderTarget smoothedTensorBuffer;
        RenderTarget sTanBuffer;
        RenderTarget edgeBuffer;
        {
            int width = target.width();
            int height = target.height();
            {
                // Pass 1 applies the box filter to the input. Its result is read twice, by the
                // tensor pass and by the edge pass, so boxBuffer stays checked out until the edge
                // pass has drawn.
                boxBuffer = pool.getRenderTarget(1, width, height
                        , "boxbuffer");
                boxFilter.ensureProgram();
                boxFilter.useProgram();
                boxFilter.setViewport(0, 0, width, height);
                boxFilter.setSize(width, height);
                boxFilter.bindTexture("inputImageTexture", inputColorTex);
                boxFilter.render(boxBuffer);
                GLES20.glUseProgram(0);
            }
            GlTexture boxTex = boxBuffer.getColorAttachment();

            {
                // Pass 2 computes the structure tensor from the boxed image, using the target's
                // pixel size.
                tensorBuffer = pool.getRenderTarget(1, width, height
                        , "stBuffer1");
                structureTensorFilter.ensureProgram();
                structureTensorFilter.useProgram();
                structureTensorFilter.setViewport(0, 0, width, height);
                structureTensorFilter.setSize(width, height);
                structureTensorFilter.bindTexture("inputImageTexture", boxTex);
                structureTensorFilter.render(tensorBuffer);
                GLES20.glUseProgram(0);
            }

            {
                // Pass 3 smooths the tensor with edgeRadius. The raw tensor buffer is returned
                // right after this draw, because this pass is its only reader.
                smoothedTensorBuffer = pool.getRenderTarget(1, width, height
                        , "stBuffer2");
                tensorSmoothFilter.ensureProgram();
                tensorSmoothFilter.useProgram();
                tensorSmoothFilter.setViewport(0, 0, width, height);
                tensorSmoothFilter.setRadius(edgeRadius);
                tensorSmoothFilter.setSize(width, height);
                tensorSmoothFilter.bindTexture("inputImageTexture", tensorBuffer.getColorAttachment());
                tensorSmoothFilter.render(smoothedTensorBuffer);
                GLES20.glUseProgram(0);

                pool.recycleTarget(tensorBuffer);
            }
            {
                // Pass 4 derives the tangent field from the smoothed tensor. No size or radius is
                // set for this filter, and the smoothed tensor is returned right after.
                sTanBuffer = pool.getRenderTarget(1, width, height
                        , "sTanBuffer");
                smoothTangentFilter.ensureProgram();
                smoothTangentFilter.useProgram();
                smoothTangentFilter.setViewport(0, 0, width, height);
                smoothTangentFilter.bindTexture("inputImageTexture", smoothedTensorBuffer.getColorAttachment());
                smoothTangentFilter.render(sTanBuffer);
                GLES20.glUseProgram(0);

                pool.recycleTarget(smoothedTensorBuffer);
            }
            {
                // Pass 5 smooths edges using two inputs: the boxed image as the first texture and
                // the tangent field as the second.
                edgeBuffer = pool.getRenderTarget(1, width, height
                        , "edgeBuffer");
                edgeSmoothFilter.ensureProgram();
                edgeSmoothFilter.useProgram();
                edgeSmoothFilter.setViewport(0, 0, width, height);
                edgeSmoothFilter.setSize(width, height);
                edgeSmoothFilter.bindTexture("inputImageTexture", boxTex);
                edgeSmoothFilter.bindTexture("inputImageTexture2", sTanBuffer.getColorAttachment());
                edgeSmoothFilter.render(edgeBuffer);
                GLES20.glUseProgram(0);
                pool.recycleTarget(sTanBuffer);
            }
            // boxBuffer is returned only now because pass 5 was its last reader; returning it
            // earlier could let the pool reuse it while it is still being sampled.
            pool.recycleTarget(boxBuffer);

            {
                // The final pass renders into the caller's target rather than a pool buffer, so
                // the refined result lands where the caller asked.
                antiAliasFilter.ensureProgram();
                antiAliasFilter.useProgram();
                antiAliasFilter.setViewport(0, 0, width, height);
                antiAliasFilter.setSize(width, height);
                antiAliasFilter.bindTexture("inputImageTexture", edgeBuffer.getColorAttachment());
                antiAliasFilter.render(target);
                GLES20.glUseProgram(0);
            }
            // edgeBuffer can go back only after the final draw has sampled it.
            pool.recycleTarget(edgeBuffer);
        }
    }

    /**
     * Each filter is released and nulled, so a repeat call does nothing more. process cannot run
     * after this, because the filters are only created in the constructor.
     */
    public void release() {
        if (boxFilter != null) {
            boxFilter.release();
            boxFilter = null;
        }

        if (antiAliasFilter != null) {
            antiAliasFilter.release();
            antiAliasFilter = null;
        }

        if (structureTensorFilter != null) {
            structureTensorFilter.release();
            structureTensorFilter = null;
        }

        if (tensorSmoothFilter != null) {
            tensorSmoothFilter.release();
            tensorSmoothFilter = null;
        }

        if (smoothTangentFilter != null) {
            smoothTangentFilter.release();
            smoothTangentFilter = null;
        }

        if (edgeSmoothFilter != null) {
            edgeSmoothFilter.release();
            edgeSmoothFilter = null;
        }
    }
}
