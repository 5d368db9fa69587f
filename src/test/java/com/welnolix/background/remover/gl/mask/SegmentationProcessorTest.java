/*
 * Runs SegmentationProcessor.blend on a 64x48 base texture and a 32x24 mask drawn from a
 * framebuffer pool. It counts how many GL programs the blend builds by calling glCreateProgram
 * just before and just after it, and checks that the resulting bitmap has the requested 64x48
 * size.
 */
package com.welnolix.background.remover.gl.mask;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentationProcessorTest {

    private static GlTexture texture(int w, int h) {
        GlTexture texture = new GlTexture();
        // Allocates RGBA, unsigned-byte storage of the given size with no initial pixels.
        texture.allocate(w, h, null, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        return texture;
    }

    @Test
    public void blendRunsEveryPassAndReturnsInputSize() {
        FramebufferPool pool = new FramebufferPool();
        // 50 * 1024 * 1024 = 52428800.
        pool.setCapacity(50 * 1024 * 1024);
        GlTexture base = texture(64, 48);
        // The mask has half the base's size on each side, so the blend has to work across two
        // sizes.
        GlTexture mask = texture(32, 24);

        // Robolectric's GL numbers programs in order, so the gap counts the programs built.
        int before = GLES20.glCreateProgram();
        Bitmap result = new SegmentationProcessor().blend(pool, 64, 48, base, mask);
        int after = GLES20.glCreateProgram();

        // multiply, whiten, then box, structure tensor, tensor smooth, tangent, edge smooth and
        // anti-alias.
        assertEquals(8, after - before - 1);
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
    }
}
