package com.welnolix.background.remover.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.texture.GlTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A framebuffer object whose size is that of its colour texture.
 */
public class GlFrameBuffer implements RenderTarget {
    private final int[] id = new int[]{0};
    private GlTexture color;

    public boolean init() {
        if (id[0] == 0) {
            GLES20.glGenFramebuffers(1, id, 0);
        }
        return id[0] != 0 && !GlUtil.hasGlError("framebuffer init");
    }

    public int getId() {
        return id[0];
    }

    @Override
    public void attachColor(GlTexture texture) {
        color = texture;
        texture.attachFrameBuffer(this);
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getTexId(), 0);
        unbind();
    }

    @Override
    public GlTexture detachColor() {
        GlTexture texture = color;
        if (texture == null) {
            return null;
        }
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        unbind();
        texture.attachFrameBuffer(null);
        color = null;
        return texture;
    }

    @Override
    public GlTexture getColorAttachment() {
        return color;
    }

    @Override
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id[0]);
    }

    @Override
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the framebuffer object; an attached texture is left as it is.
     */
    @Override
    public void release() {
        if (id[0] != 0) {
            GLES20.glDeleteFramebuffers(1, id, 0);
            id[0] = 0;
        }
    }

    @Override
    public boolean isInitialized() {
        return id[0] != 0;
    }

    @Override
    public int width() {
        return color == null ? 0 : color.getWidth();
    }

    @Override
    public int height() {
        return color == null ? 0 : color.getHeight();
    }

    @Override
    public int pixelCount() {
        return width() * height();
    }

    @Override
    public double aspectRatio() {
        return width() * 1d / height();
    }

    /**
     * Rows come as GL stores them, bottom row first.
     */
    @Override
    public Bitmap readBitmap(int x, int y, int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        bind();
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        unbind();
        pixels.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    @Override
    public Bitmap toBitmap() {
        return readBitmap(0, 0, width(), height());
    }

    @Override
    public String toString() {
        return "GlFrameBuffer{id=" + id[0] + ", color=" + color + '}';
    }
}
