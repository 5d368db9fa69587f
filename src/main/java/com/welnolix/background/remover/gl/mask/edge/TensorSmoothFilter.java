/*
 * Shader program from the tensor_smooth_filter_fs raw resource with two parameters. The radius
 * goes to the "kRadius" float uniform and the pixel size to the "size" vec2 uniform. Both setters
 * only store their values, and enableAttribs uploads them on its next run; each upload is skipped
 * when the shader lacks that uniform.
 */
package com.welnolix.background.remover.gl.mask.edge;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class TensorSmoothFilter extends ImageProgram {
    private int sizeX;
    private int sizeY;
    private float radius;

    public TensorSmoothFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.tensor_smooth_filter_fs));
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int radiusLocation = getUniformLocation("kRadius");
        if (radiusLocation != -1) {
            GLES20.glUniform1f(radiusLocation, radius);
        }

        int sizeLocation = getUniformLocation("size");
        if (sizeLocation != -1) {
            GLES20.glUniform2f(sizeLocation, sizeX, sizeY);
        }
    }

    /**
     * EdgeRefinePipeline passes its static edgeRadius here, which is 8 or 4.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSize(int sizeX, int sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }
}
