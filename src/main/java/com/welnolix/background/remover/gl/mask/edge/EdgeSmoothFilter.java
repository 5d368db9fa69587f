/*
 * Two-input shader program from the edge_smooth_filter_fs raw resource; EdgeRefinePipeline binds
 * the boxed image and the tangent field to it. setSize stores a pixel size, and enableAttribs
 * uploads it as the float vec2 "size" uniform, skipping the upload when the shader lacks it.
 */
package com.welnolix.background.remover.gl.mask.edge;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.RawShaderProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class EdgeSmoothFilter extends RawShaderProgram {
    private int sizeX;
    private int sizeY;

    public EdgeSmoothFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.edge_smooth_filter_fs));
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
