package com.welnolix.background.remover.gl.texture;

//该接口定义了纹理最简单的功能
public interface TextureSource {

    /**
     * @return GLES20.GL_TEXTURE_XXX
     */
    int getTarget();

}
