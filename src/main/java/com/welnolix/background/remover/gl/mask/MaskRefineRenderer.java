/*
 * Turns a color texture into a refined mask inside a caller's render context. ReplaceColorFilter
 * draws the texture, with white as its over color, into a scratch target the size of the
 * destination. EdgeRefinePipeline then processes that scratch texture into the destination.
 */
package com.welnolix.background.remover.gl.mask;

import android.graphics.Color;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.mask.edge.EdgeRefinePipeline;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

public class MaskRefineRenderer {

    private ReplaceColorFilter replaceFilter;

    private EdgeRefinePipeline edgeRefine;

    /**
     * The filter and the pipeline are built on the first call and reused after that; the pipeline
     * keeps the pool passed on that first call for its own buffers.
     */
    public void replaceColor(FramebufferPool pool, RenderContext target, GlTexture colorTexture) {
        if (replaceFilter == null) {
            replaceFilter = new ReplaceColorFilter();
        }

        if (edgeRefine == null) {
            edgeRefine = new EdgeRefinePipeline(pool);
        }

        RenderTarget tmp = pool.getRenderTarget(1, target.width(), target.height(), "tmp");

        replaceFilter.setDebugMark(true, 0);
        replaceFilter.setOverColor(Color.WHITE);
        replaceFilter.ensureProgram();
        replaceFilter.useProgram();
        replaceFilter.setViewport(0, 0, tmp.width(), tmp.height());
        // Blending is on only for the replace draw and is switched back off before the edge passes
        // run.
        replaceFilter.setBlendEnabled(true);
        replaceFilter.bindTexture("inputImageTexture", colorTexture);
        replaceFilter.render(tmp);
        replaceFilter.setBlendEnabled(false);
        GLES20.glUseProgram(0);

        edgeRefine.process(tmp.getColorAttachment(), target);

        // The scratch target goes back only after the edge pipeline has sampled its attachment,
        // because that attachment is the pipeline's input.
        pool.recycleTarget(tmp);
    }

    public void release() {
        if (replaceFilter != null) {
            replaceFilter.release();
        }
        if (edgeRefine != null) {
            edgeRefine.release();
        }
    }
}
