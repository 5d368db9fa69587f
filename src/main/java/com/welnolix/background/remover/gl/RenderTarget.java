/*
 * Extends RenderContext with readback and color-attachment handling; the mask passes read
 * getColorAttachment as the next pass's input texture and turn finished results into a Bitmap with
 * toBitmap.
 */
package com.welnolix.background.remover.gl;

import android.graphics.Bitmap;

import com.welnolix.background.remover.gl.texture.GlTexture;

public interface RenderTarget extends RenderContext {
    @Override
    int width();

    @Override
    int height();

    
    Bitmap readBitmap(int x, int y, int width, int height);

    
    GlTexture getColorAttachment();

    
    Bitmap toBitmap();

    
    GlTexture detachColor();

    
    void release();

    
    double aspectRatio();

    
    boolean isInitialized();

    
    void attachColor(GlTexture texture);

    
    int pixelCount();
}
