/*
 * Shader program from the structure_tensor_fs raw resource; EdgeRefinePipeline feeds it the boxed
 * image. The size stored by setSize goes to the float vec2 "size" uniform whenever enableAttribs
 * runs, and only if the shader declares that uniform.
 */
package com.welnolix.background.remover.gl.mask.edge;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class StructureTensorFilter extends ImageProgram {
    private int sizeX;
    private int sizeY;

    public StructureTensorFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.structure_tensor_fs));
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int sizeLocation = getUniformLocation("size");
        if (sizeLocation != -1) {
            GLES20.glUniform2f(sizeLocation, sizeX, sizeY);
        }
    }

    public void setSize(int sizeX, int sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }
}
