/*
 * Adds a vertex matrix, a texture matrix and a texture-coordinate array to GlProgramBase, and
 * uploads all three whenever the attributes are enabled. The getters return the live objects, so
 * callers edit the matrices in place and the changes apply to the next draw. Subclasses supply the
 * name of the texture-coordinate attribute.
 */
package com.welnolix.background.remover.gl2;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlMatrix;
import com.welnolix.background.remover.gl.program.base.GlAttribArray;
import com.welnolix.background.remover.gl.program.base.GlProgramBase;

abstract class MatrixProgram extends GlProgramBase {

    private final GlAttribArray attribs;
    private final GlMatrix vertexMatrix;
    private final GlMatrix textureMatrix;

    public MatrixProgram(String vs, String fs) {
        super(vs, fs);
        attribs = GlAttribArray.create();
        vertexMatrix = new GlMatrix();
        textureMatrix = new GlMatrix();
    }

    public GlMatrix getTextureMatrix() {
        return textureMatrix;
    }

    public GlAttribArray getAttribs() {
        return attribs;
    }

    public GlMatrix getVertexMatrix() {
        return vertexMatrix;
    }

    @Override
    protected void disableAttribs() {
        // Disables only the texture-coordinate array that enableAttribs turned on.
        int texCoordLoc = getAttribLocation(getTexCoordAttrib());
        if (texCoordLoc != -1) {
            GLES20.glDisableVertexAttribArray(texCoordLoc);
        }
    }

    @Override
    protected void enableAttribs() {
        // The buffer is rewound because glUniformMatrix4fv reads from the buffer's current
        // position.
        vertexMatrix.getBuffer().position(0);
        int vertexMatrixLoc = getUniformLocation("uVertexMatrix");
        if (vertexMatrixLoc != -1) {
            GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrix.getBuffer());
        }
        textureMatrix.getBuffer().position(0);

        int textureMatrixLoc = getUniformLocation("uTextureMatrix");
        if (textureMatrixLoc != -1) {
            GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, textureMatrix.getBuffer());
        }

        // Only the texture-coordinate array is enabled and bound here; this class does not touch
        // the position attribute.
        int texCoordLoc = getAttribLocation(getTexCoordAttrib());
        if (texCoordLoc != -1) {
            GLES20.glEnableVertexAttribArray(texCoordLoc);
            attribs.bindToAttrib(texCoordLoc);
        }
    }

    protected abstract String getTexCoordAttrib();
}
