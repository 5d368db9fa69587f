/*
 * Shader program from the anti_alis_box_filter_fs raw resource, used as the final pass of
 * EdgeRefinePipeline. setSize stores a pixel size, and enableAttribs uploads it as the float vec2
 * "size" uniform; the upload is skipped when the shader lacks that uniform.
 */
package com.welnolix.background.remover.gl.mask.edge;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class AntiAliasBoxFilter extends ImageProgram {
    private int sizeX;
    private int sizeY;

    public AntiAliasBoxFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.anti_alis_box_filter_fs));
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
