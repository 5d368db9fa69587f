/*
 * Shader program loaded from the replacesymbol raw resource that carries one over color. The color
 * is kept as a normalized vec4 and sent to the "overColor" uniform each time enableAttribs runs.
 * MaskRefineRenderer sets this color to white before it draws.
 */
package com.welnolix.background.remover.gl.mask;

import android.graphics.Color;
import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class ReplaceColorFilter extends ImageProgram {
    private int overColor = Color.WHITE;

    private float[] overColorVec = new float[4];

    public ReplaceColorFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.replacesymbol));
        setOverColor(Color.WHITE);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int colorLocation = getUniformLocation("overColor");
        // Nothing is uploaded when the shader has no "overColor" uniform.
        if (colorLocation != -1) {
            GLES20.glUniform4fv(colorLocation, 1, overColorVec, 0);
        }
    }

    /**
     * 设置全局覆盖色
     */
    public void setOverColor(int color) {
        // Alpha is fixed at 1.0 regardless of the int's alpha, so white gives (1, 1, 1, 1).
        this.overColor = color;

        overColorVec[0] = Color.red(overColor) / 255.0f;
        overColorVec[1] = Color.green(overColor) / 255.0f;
        overColorVec[2] = Color.blue(overColor) / 255.0f;
        overColorVec[3] = 1.0f;
    }
}
