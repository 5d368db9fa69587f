/*
 * Immutable filter and wrap settings. The only constructor gives linear min and mag filtering and
 * clamp-to-edge wrapping on both axes.
 */
package com.welnolix.background.remover.gl.texture;

import android.opengl.GLES20;

public final class TextureParams {
    public final int minFilter;
    public final int magFilter;
    public final int wrapS;
    public final int wrapT;

    //默认选择
    public TextureParams() {
        this.minFilter = GLES20.GL_LINEAR;
        this.magFilter = GLES20.GL_LINEAR;
        this.wrapS = GLES20.GL_CLAMP_TO_EDGE;
        this.wrapT = GLES20.GL_CLAMP_TO_EDGE;
    }


}
