package com.welnolix.background.remover.cutout;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test shadow: GL under Robolectric reads back nothing, so a refined mask would come back empty.
 * This one reports GL_OUT_OF_MEMORY, so texture storage fails and the cutout keeps the service's
 * mask, as it does on a device that can't allocate the textures.
 */
@Implements(GLES20.class)
public class NoTextureMemoryShadow extends ShadowGLES20 {
    /**
     * Every call reports the error, not only the one after texture storage, so any GL error check
     * in the code under test sees a failure.
     */
    @Implementation
    protected static int glGetError() {
        return GLES20.GL_OUT_OF_MEMORY;
    }
}
