package com.welnolix.background.remover.gl;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A 4x4 column-major matrix for glUniformMatrix4fv, identity when made. Transforms multiply on the
 * right (this = this * T), as android.opengl.Matrix's *M methods do, so the last one added is the
 * first applied to a vertex; multiplyMatrix multiplies on the left.
 */
public class GlMatrix {
    private final float[] m = new float[16];
    private final float[] temp = new float[32];
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * Float.BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public GlMatrix() {
        setIdentity();
    }

    /**
     * The buffer holds the current values from position 0.
     */
    public FloatBuffer getBuffer() {
        buffer.put(m).position(0);
        return buffer;
    }

    public void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    public void reset() {
        setIdentity();
    }

    public void flipHorizontal() {
        Matrix.scaleM(m, 0, -1f, 1f, 1f);
    }

    public void flipVertical() {
        Matrix.scaleM(m, 0, 1f, -1f, 1f);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(m, 0, x, y, z);
    }

    /**
     * Rotates by degrees about the Z axis through (px, py).
     */
    public void rotateZ(float px, float py, float degrees) {
        Matrix.translateM(m, 0, px, py, 0f);
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(m, 0, -px, -py, 0f);
    }

    /**
     * Rotates by degrees about the X axis through (y, z).
     */
    public void rotateX(float y, float z, float degrees) {
        Matrix.translateM(m, 0, 0f, y, z);
        Matrix.rotateM(m, 0, degrees, 1f, 0f, 0f);
        Matrix.translateM(m, 0, 0f, -y, -z);
    }

    /**
     * Rotates by degrees about the Y axis through (x, z).
     */
    public void rotateY(float x, float z, float degrees) {
        Matrix.translateM(m, 0, x, 0f, z);
        Matrix.rotateM(m, 0, degrees, 0f, 1f, 0f);
        Matrix.translateM(m, 0, -x, 0f, -z);
    }

    /**
     * Scales about the point (px, py, pz).
     */
    public void scale(float sx, float sy, float sz, float px, float py, float pz) {
        Matrix.translateM(m, 0, px, py, pz);
        Matrix.scaleM(m, 0, sx, sy, sz);
        Matrix.translateM(m, 0, -px, -py, -pz);
    }

    /**
     * Scales by s in x and y about (px, py), then moves by (tx, ty, tz). A scale of 1 leaves the
     * pivot out.
     */
    public void scaleAround(float px, float py, float s, float tx, float ty, float tz) {
        Matrix.translateM(m, 0, tx, ty, tz);
        if (s != 1f) {
            scale(s, s, 1f, px, py, 0f);
        }
    }

    /**
     * this = matrix * this, for a column-major float[16].
     */
    public void multiplyMatrix(float[] matrix) {
        Matrix.multiplyMM(temp, 0, matrix, 0, m, 0);
        System.arraycopy(temp, 0, m, 0, 16);
    }

    /**
     * this = this * other.
     */
    public void multiply(GlMatrix other) {
        Matrix.multiplyMM(temp, 0, m, 0, other.m, 0);
        System.arraycopy(temp, 0, m, 0, 16);
    }

    /**
     * Writes the inverse of src into dst; dst is left unchanged when src can't be inverted.
     */
    public static boolean invertTo(GlMatrix src, GlMatrix dst) {
        return Matrix.invertM(dst.m, 0, src.m, 0);
    }
}
