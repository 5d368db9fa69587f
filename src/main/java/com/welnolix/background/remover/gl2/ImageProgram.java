/*
 * Draws a texture through the matrix vertex shader. Its fragment shader scales the colour by
 * opacity and can fade the edges or darken the colour. enableAttribs adds these uniforms after
 * MatrixProgram has set the matrices and texture coordinates, so the setters take effect on the
 * next draw. setBlendEnabled instead changes global GL blend state, which stays in force for later
 * programs.
 */
package com.welnolix.background.remover.gl2;

import android.opengl.GLES20;

public class ImageProgram extends MatrixProgram {

    private float opacity = 1.0f;

    private boolean antiAliasing = false;
    private boolean blackMask = false;

    public ImageProgram() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "\n" +
            "uniform mat4 uVertexMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main(){\n" +
            "    gl_Position = uVertexMatrix*position;\n" +
            "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
            "}";
    /**
     * antiAliasing2D multiplies four smoothsteps, so colour and alpha fade to zero within 5 pixels
     * of each edge; with texSize.x 500 the band is 5.0/500 = 0.01 of u. The black mask computes
     * color*0.4 plus a black overlay, so an rgb value of 1.0 becomes 0.4 while alpha is kept. The
     * result is then multiplied by opacity.
     */
    public static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float opacity;\n" +
            "uniform vec2 texSize;\n" +
            "uniform int antiAliasingEnabled;" +
            "uniform int blackMaskEnabled;" +
            "vec4 antiAliasing2D(sampler2D tex, vec2 uv, vec2 parent, vec4 pos) {\n" +
            "    float pct = smoothstep(pos.x, pos.x + 5.0/parent.x, uv.x) * smoothstep(pos.y, pos.y + 5.0/parent.y, uv.y) * smoothstep(pos.x, pos.x + 5.0/parent.x, 1.0 - uv.x) * smoothstep(pos.y, pos.y + 5.0/parent.y, 1.0 - uv.y);\n" +
            "//    pct *= (smoothstep(0.0, 3.0/parent.x, pos.x) * smoothstep(0.0, 3.0/parent.y, pos.y) * smoothstep(0.0, 3.0/parent.x, 1.0 - pos.x) * smoothstep(0.0, 3.0/parent.y, 1.0 - pos.y));\n" +
            "    return mix(vec4(0.0), texture2D(tex, uv), pct);\n" +
            "}" +
            "void main() {\n" +
            "     vec4 color;\n" +
            "     if (antiAliasingEnabled == 1) {" +
            "         color = antiAliasing2D( inputImageTexture, textureCoordinate, texSize, vec4(0.0, 0.0, 1.0, 1.0));\n" +
            "     } else {\n" +
            "         color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     }" +
            "     if(blackMaskEnabled == 1){" +
            "         vec4 overlay = vec4(0.0, 0.0, 0.0, 0.6);" +
            "         vec4 r = color + overlay - color * overlay.a;" +
            "         gl_FragColor = vec4(r.rgb, color.a) * opacity;\n" +
            "     }else{" +
            "         gl_FragColor = color * opacity;\n" +
            "     }" +
            "}";

    @Override
    protected String getPositionAttrib() {
        return "position";
    }

    @Override
    protected String getTexCoordAttrib() {
        return "inputTextureCoordinate";
    }

    @Override
    protected void disableAttribs() {
        super.disableAttribs();
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        // Each uniform is skipped when the shader lacks it, which lets a fragment shader passed to
        // the other constructor leave it out.
        int opacityLoc = getUniformLocation("opacity");
        if (opacityLoc != -1) {
            GLES20.glUniform1f(opacityLoc, opacity);
        }

        int antiAliasingEnabled = antiAliasing ? 1 : 0;
        int loc = getUniformLocation("antiAliasingEnabled");
        if(loc != -1) {
            GLES20.glUniform1i(loc, antiAliasingEnabled);
        }

        int blackMaskValue = blackMask ? 1 : 0;
        loc = getUniformLocation("blackMaskEnabled");
        if(loc != -1) {
            GLES20.glUniform1i(loc, blackMaskValue);
        }

        // texSize comes from the viewport's right and bottom fields rather than from the bound
        // texture, so the edge band is measured in viewport pixels.
        float texWidth = viewport.right;
        float texHeight = viewport.bottom;
        loc = getUniformLocation("texSize");
        if(loc != -1) {
            GLES20.glUniform2f(loc, texWidth, texHeight);
        }
    }

    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    public void setBlendEnabled(boolean enabled) {
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE with ONE_MINUS_SRC_ALPHA is the blend for colours already multiplied by alpha,
            // which matches the shader's color * opacity output.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Keeps this class's uniform uploads, so the custom shader may declare any of opacity,
     * texSize, antiAliasingEnabled or blackMaskEnabled.
     */
    public ImageProgram(String fs) {
        super(VERTEX_SHADER, fs);
    }
}
