/*
 * Two-texture blend program whose shader is written inline. The overlay sample is scaled by
 * opacity and composited over the base as base + overlay − base × overlay.a. For a base of (0.5,
 * 0.5, 0.5, 1) and a white overlay at opacity 0.5, the overlay becomes (0.5, 0.5, 0.5, 0.5) and
 * the RGB result is 0.5 + 0.5 − 0.25 = 0.75, while alpha stays at 1.
 */
package com.welnolix.background.remover.gl.mask;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl2.RawShaderProgram;

public final class OpacityBlendFilter extends RawShaderProgram {
    private float opacity = 1f;

    public OpacityBlendFilter() {
        super("precision highp float;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "uniform float opacity;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2) * opacity;\n" +
                "\n" +
                "    gl_FragColor = base + overlay - base * overlay.a;}");
    }

    @Override
    protected String getPositionAttrib() {
        return "position";
    }

    @Override
    protected void disableAttribs() {
        super.disableAttribs();
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int opacityLocation = getUniformLocation("opacity");
        if (opacityLocation != -1) {
            GLES20.glUniform1f(opacityLocation, opacity);
        }
    }


    
    /**
     * The value is only stored here and reaches the "opacity" uniform when enableAttribs next
     * runs; 1 leaves the overlay unscaled and 0 gives back the base unchanged.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
