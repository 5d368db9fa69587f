/*
 * A quad program with a fixed vertex shader and a fragment shader supplied by the caller. The
 * vertex shader transforms the position by uVertexMatrix and each of two texture coordinate
 * attributes by its own matrix, and passes the results on as textureCoordinate and
 * textureCoordinate2. Before each draw in GlProgramBase.applyViewport, enableAttribs uploads the
 * three matrices and points both coordinate attributes at their buffers. The quad is then drawn,
 * and disableAttribs turns the coordinate arrays off again.
 */
package com.welnolix.background.remover.gl2;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlMatrix;
import com.welnolix.background.remover.gl.program.base.GlAttribArray;
import com.welnolix.background.remover.gl.program.base.GlProgramBase;

import java.nio.FloatBuffer;

public class RawShaderProgram extends GlProgramBase {

    /**
     * Both buffers start as the unit square from GlAttribArray.create, one for each coordinate
     * attribute.
     */
    private final GlAttribArray textureCoordBuffer = GlAttribArray.create();
    private final GlAttribArray textureCoordBuffer2 = GlAttribArray.create();

    private final GlMatrix vertexMatrix = new GlMatrix();
    private final GlMatrix textureMatrix = new GlMatrix();
    private final GlMatrix textureMatrix2 = new GlMatrix();

    public RawShaderProgram(String fragStr) {
        super(
                "attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        "attribute vec2 inputTextureCoordinate2;" +
                        "uniform mat4 uVertexMatrix;\n" +
                        "uniform mat4 uTextureMatrix;\n" +
                        "uniform mat4 uTextureMatrix2;" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        "void main(){\n" +
                        "    gl_Position = uVertexMatrix*position;\n" +
                        "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                        "    textureCoordinate2 = (uTextureMatrix2*vec4(inputTextureCoordinate2,0,1)).xy;\n" +
                        "}"
                , fragStr);
    }

    @Override
    protected String getPositionAttrib() {
        return "position";
    }

    @Override
    protected void disableAttribs() {
        int coordLoc;
        // Only the coordinate arrays are disabled here; QuadBuffer enables and disables the
        // position array itself around its draw.
        if ((coordLoc = getAttribLocation("inputTextureCoordinate")) != -1) {
            GLES20.glDisableVertexAttribArray(coordLoc);
        }
        int coord2Loc;
        if ((coord2Loc = getAttribLocation("inputTextureCoordinate2")) != -1) {
            GLES20.glDisableVertexAttribArray(coord2Loc);
        }
    }

    @Override
    protected void enableAttribs() {
        // glUniformMatrix4fv reads from the buffer's current position, so the position is reset to
        // 0 to send all 16 floats. The matrices are sent again on every draw. A location of -1, as
        // when the linker drops a matrix whose output the fragment shader never reads, is skipped.
        vertexMatrix.getBuffer().position(0);
        FloatBuffer vertexMatrixBuffer = vertexMatrix.getBuffer();
        int vertexMatrixLoc = getUniformLocation("uVertexMatrix");
        if (vertexMatrixLoc != -1) {
            GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrixBuffer);
        }
        textureMatrix.getBuffer().position(0);
        FloatBuffer textureBuffer = textureMatrix.getBuffer();
        int textureMatrixLoc = getUniformLocation("uTextureMatrix");
        if (textureMatrixLoc != -1) {
            GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureBuffer);
        }
        textureMatrix2.getBuffer().position(0);
        FloatBuffer textureBuffer2 = textureMatrix2.getBuffer();
        int textureMatrix2Loc = getUniformLocation("uTextureMatrix2");
        if (textureMatrix2Loc != -1) {
            GLES20.glUniformMatrix4fv(textureMatrix2Loc, 1, false, textureBuffer2);
        }
        int coordLoc;
        // The array is enabled before its pointer is set, and only when the linked program still
        // has this attribute; disableAttribs repeats the same lookup so the two stay in step.
        if ((coordLoc = getAttribLocation("inputTextureCoordinate")) != -1) {
            GLES20.glEnableVertexAttribArray(coordLoc);
            textureCoordBuffer.bindToAttrib(coordLoc);
        }
        int coord2Loc;
        if ((coord2Loc = getAttribLocation("inputTextureCoordinate2")) != -1) {
            GLES20.glEnableVertexAttribArray(coord2Loc);
            textureCoordBuffer2.bindToAttrib(coord2Loc);
        }
    }
}
