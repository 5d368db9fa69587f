/*
 * Checks GlMatrix translation, rotation about a pivot and the order of multiplication by reading
 * its buffer into a 16-float array and mapping sample points with android.opengl.Matrix.
 */
package com.welnolix.background.remover.gl;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlMatrixTest {

    /**
     * Transforms (x, y, 0, 1) by the buffer's matrix in the layout android.opengl.Matrix uses, and
     * keeps only x and y.
     */
    private static float[] map(GlMatrix matrix, float x, float y) {
        float[] m = new float[16];
        matrix.getBuffer().get(m);
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, m, 0, new float[]{x, y, 0, 1}, 0);
        return new float[]{out[0], out[1]};
    }

    @Test
    public void translateMovesPoints() {
        GlMatrix matrix = new GlMatrix();
        matrix.translate(10, 20, 0);
        // (1, 2) + (10, 20) = (11, 22).
        assertArrayEquals(new float[]{11, 22}, map(matrix, 1, 2), 1e-4f);
    }

    @Test
    public void rotateZTurnsAboutThePivot() {
        GlMatrix matrix = new GlMatrix();
        matrix.rotateZ(10, 0, 90);
        // The point (20, 0) is 10 to the right of the pivot (10, 0); turning it 90 degrees puts it
        // 10 above the pivot, at (10, 10).
        assertArrayEquals(new float[]{10, 10}, map(matrix, 20, 0), 1e-4f);
    }

    /** multiplyMatrix puts the given matrix after this one; multiply puts the other before it. */
    @Test
    public void multiplyOrders() {
        float[] doubled = new float[16];
        Matrix.setIdentityM(doubled, 0);
        Matrix.scaleM(doubled, 0, 2, 2, 1);

        GlMatrix left = new GlMatrix();
        left.translate(10, 20, 0);
        left.multiplyMatrix(doubled);
        // The point is translated first and then doubled: (1, 1) becomes (11, 21), then (22, 42).
        assertArrayEquals(new float[]{22, 42}, map(left, 1, 1), 1e-4f);

        GlMatrix scale = new GlMatrix();
        scale.scale(2, 2, 1, 0, 0, 0);
        GlMatrix right = new GlMatrix();
        right.translate(10, 20, 0);
        right.multiply(scale);
        // Here the scale applies first: (1, 1) becomes (2, 2), then (12, 22) after the
        // translation.
        assertArrayEquals(new float[]{12, 22}, map(right, 1, 1), 1e-4f);
    }
}
