/*
 * Shader program chosen by a blend type: the constructor asks BlendFactory for that type's raw
 * resource id, loads the shader source through EncryptShaderUtil and keeps the type for
 * getBlendType. One RGB color, set through setColor, is held as a normalized vec4 and sent to the
 * "color" uniform each time enableAttribs runs, so a new color applies from the next draw.
 */
package com.welnolix.background.remover.gl.mask;

import android.graphics.Color;
import android.opengl.GLES20;

import com.welnolix.background.remover.model.blend.BlendFactory;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public final class MaskProcessor extends ImageProgram {
    private int colorValue = Color.WHITE;

    private float[] colorVec = new float[4];

    private String blendType;

    public MaskProcessor(String blendType) {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw
                        (BlendFactory.getRawIdByBlend(blendType))
        );
        this.blendType = blendType;
        setColor(Color.WHITE);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int colorLocation = getUniformLocation("color");
        // The upload is skipped when the shader has no "color" uniform, which leaves the location
        // at -1.
        if (colorLocation != -1) {
            GLES20.glUniform4fv(colorLocation, 1, colorVec, 0);
        }
    }

    public String getBlendType() {
        return blendType;
    }

    /**
     * Each channel is divided by 255 and alpha is fixed at 1.0 whatever the int's own alpha is;
     * for example, 0xFF336699 and 0x80336699 both give (0.2, 0.4, 0.6, 1.0).
     */
    public void setColor(int color) {
        this.colorValue = color;

        colorVec[0] = Color.red(colorValue) / 255.0f;
        colorVec[1] = Color.green(colorValue) / 255.0f;
        colorVec[2] = Color.blue(colorValue) / 255.0f;
        colorVec[3] = 1.0f;
    }
}
