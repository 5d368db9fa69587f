package com.welnolix.background.remover.gl.filter;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

/**
 * Draws a texture unchanged over the whole of a render context.
 */
public class CopyRenderer {
    private ImageProgram program;

    public void render(FramebufferPool pool, RenderContext context, GlTexture texture) {
        if (program == null) {
            program = new ImageProgram();
        }
        if (!program.ensureProgram()) {
            return;
        }
        program.useProgram();
        program.setViewport(0, 0, context.width(), context.height());
        program.bindTexture("inputImageTexture", texture);
        program.render(context);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
