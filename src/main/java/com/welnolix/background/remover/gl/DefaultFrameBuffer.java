package com.welnolix.background.remover.gl;

import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * The window surface's own framebuffer (id 0). A draw ends with unbind, which shows it.
 */
public class DefaultFrameBuffer implements RenderContext {
    private final EglCore core;
    private final EGLSurface surface;
    private int width;
    private int height;

    public DefaultFrameBuffer(EglCore core, EGLSurface surface, int width, int height) {
        this.core = core;
        this.surface = surface;
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void unbind() {
        core.swapBuffers(surface);
    }
}
