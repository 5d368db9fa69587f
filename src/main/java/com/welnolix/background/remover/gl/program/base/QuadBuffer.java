/*
 * Holds a full clip-space quad as four x,y,z,w vertices in a direct float buffer and draws it as a
 * triangle strip. GlProgramBase.applyViewport calls bindToAttrib between the subclass's
 * enableAttribs and disableAttribs, so a single call both sets up the position attribute and
 * issues the draw.
 */
package com.welnolix.background.remover.gl.program.base;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.background.remover.gl2.GlHandle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 四边形顶点坐标
 * <p>
 * 一般矩形顶点着色器就用这个
 */
public class QuadBuffer extends GlHandle {
    public final float[] vertices = new float[4 * 4];
    public final FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * Float.BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    private QuadBuffer() {
        super(4);
        buffer.put(vertices);
        buffer.position(0);
    }

    public static QuadBuffer create() {
        QuadBuffer quadBuffer = new QuadBuffer();
        quadBuffer.fillQuad();
        return quadBuffer;
    }

    /**
     * A location of -1 means the shader has no such attribute, so the draw is skipped instead of
     * being issued with no position data. The array is disabled again after the draw so that later
     * draws do not read this buffer.
     */
    public void bindToAttrib(int attribLoc) {
        if (attribLoc == -1) {
            Log.e("VPoints2D", "drawTriangleStrip: attrib loc not existed!");
            return;
        }
        GLES20.glEnableVertexAttribArray(attribLoc);
        buffer.position(0);
        GLES20.glVertexAttribPointer(attribLoc, 4, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(attribLoc);
    }

    public QuadBuffer fillQuad() {
        /**
         * -1,1
         *       1,1
         * -1,-1
         *       1,-1
         */
        float[] arr = this.vertices;
        // The order bottom-left, top-left, bottom-right, top-right makes the strip's two triangles
        // cover the whole [-1,1] square, and w=1 leaves the points unchanged after the divide.
        arr[0 + 0] = -1;
        arr[0 + 1] = -1;
        arr[0 + 2] = 0;
        arr[0 + 3] = 1;

        arr[4 + 0] = -1;
        arr[4 + 1] = 1;
        arr[4 + 2] = 0;
        arr[4 + 3] = 1;

        arr[8 + 0] = 1;
        arr[8 + 1] = -1;
        arr[8 + 2] = 0;
        arr[8 + 3] = 1;

        arr[12 + 0] = 1;
        arr[12 + 1] = 1;
        arr[12 + 2] = 0;
        arr[12 + 3] = 1;

        buffer.put(arr).position(0);
        return this;
    }
}
