/*
 * Standalone GL program that draws a texture over a quad with its alpha inverted. The constructor
 * compiles and links the program and looks up the attribute and uniform locations once, so a GL
 * context must be current when it runs. draw binds the texture and buffers, issues one four-vertex
 * strip and then unbinds everything it set. release deletes the program once.
 */
package com.welnolix.background.remover.gl.mask;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class MaskRenderer {

    private int programHandle = -1;

    private int positionAttrib;
    private int textureCoordAttrib;
    private int inputTextureUniform;

    /**
     * A name the linked shader does not use gives -1 here; the locations are not looked up again
     * later.
     */
    public MaskRenderer() {
        programHandle = GlUtil.createProgram(VERTEX_CODE, FRAGMENT_CODE);
        positionAttrib = GLES20.glGetAttribLocation(programHandle, "position");
        textureCoordAttrib = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
    }

    /**
     * Draws into whatever framebuffer and viewport are current, since neither is set here.
     */
    public void draw(int inputTex, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Null buffers fall back to GlUtil's shared quad vertex and texture-coordinate buffers.
        if (vertexBuffer == null) vertexBuffer = GlUtil.QUAD_VERTEX_BUFFER;
        if (texCoordBuffer == null) texCoordBuffer = GlUtil.QUAD_TEX_BUFFER;
        GLES20.glUseProgram(programHandle);
        // Blending is enabled without setting a blend function, so whatever function earlier GL
        // state left in place applies to this draw.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTex);

        GLES20.glUniform1i(inputTextureUniform, 0);

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordAttrib);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Blend, both attribute arrays, the texture binding and the program are all reset, so
        // later passes do not inherit them.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // -1 marks a program that is already deleted, so a second call does nothing.
        if (programHandle == -1) {
            return;
        }
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    private
    static final String VERTEX_CODE =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    // Inverts the alpha channel of the input texture.
    private static final String FRAGMENT_CODE =
            " precision highp float;\n " +
                    "precision mediump int;\n\n " +
                    "varying highp vec2 textureCoordinate;\n\n " +
                    "uniform sampler2D inputImageTexture;\n\n " +
                    "void main() {\n " +
                    "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n " +
                    "    textureColor.a = 1.0 - textureColor.a;\n " +
                    "    gl_FragColor = textureColor;\n " +
                    "}";
}
