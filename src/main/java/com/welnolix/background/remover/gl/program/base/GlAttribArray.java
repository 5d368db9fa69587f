/*
 * Holds four 2D vertices, one x,y pair each, in a direct native-order float buffer that GL reads
 * as a client-side attribute array. create fills a unit square, and setRotatedRect replaces it
 * with a pixel rectangle that is rotated, flipped on y and scaled into 0..1. bindToAttrib then
 * points an attribute at the buffer.
 */
package com.welnolix.background.remover.gl.program.base;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl2.GlHandle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlAttribArray extends GlHandle {

    public final float[] coords = new float[8];
    public final FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * Float.BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private final Matrix transform;

    private GlAttribArray() {
        super(4);
        buffer.put(coords);
        buffer.position(0);
        transform = new Matrix();
    }

    public static GlAttribArray create() {
        GlAttribArray array = new GlAttribArray();
        float[] arr = array.coords;
        arr[0] = 0;
        arr[1] = 0;

        arr[2] = 0;
        arr[3] = 1;

        arr[4] = 1;
        arr[5] = 0;

        arr[6] = 1;
        arr[7] = 1;
        array.buffer.put(arr).position(0);
        return array;
    }

    /**
     * Sets only the pointer, with two floats per vertex and stride 0; it does not enable the
     * array, so callers such as RawShaderProgram.enableAttribs enable it first.
     */
    public void bindToAttrib(int loc) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(loc, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /**
     * 指定旋转的中心点 [px,py] 坐标系是OpenGL 0,0 左下角，这里的px，py指的是 像素坐标系
     * <p>
     * 即该方法输入的指定坐标是除去OpenGL 坐标系的
     */
    public void setRotatedRect(float viewW, float viewH, float x, float y, float w, float h, float degrees, float px, float py) {
        float[] arr = this.coords;
        arr[0] = x;
        arr[1] = y + h;
        arr[2] = x;
        arr[3] = y;
        arr[4] = x + w;
        arr[5] = y + h;
        arr[6] = x + w;
        arr[7] = y;

        transform.reset();
        transform.setRotate(degrees, px, py);
        transform.postScale(1, -1, 0, viewH / 2);
        transform.postScale(1f / viewW, 1f / viewH, 0, 0);
        // Example: viewW=100, viewH=200, rect x=0, y=0, w=50, h=100, 0 degrees: (0,100) flips to
        // (0,100) and scales to (0,0.5); (0,0) flips to (0,200) and scales to (0,1). Pixel rows
        // counted from the top become 0..1 values counted from the bottom.
        transform.mapPoints(coords);

        // put copies coords and advances the position, so the buffer holds the old values until
        // this line, and the position must go back to 0 before GL reads it.
        buffer.put(coords).position(0);
    }

}
