package com.welnolix.background.remover.util;

/**
 * A rectangle with a float position and size, read back in whole pixels (truncated).
 */
public class CropRect {
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * Casting truncates toward zero: 12.9 gives 12, and -0.5 gives 0.
     */
    public int xInt() {
        return (int) x;
    }

    public int yInt() {
        return (int) y;
    }

    public int wInt() {
        return (int) width;
    }

    public int hInt() {
        return (int) height;
    }

    /** Scales position and size by the same factor. */
    public void scale(float scale) {
        // Only multiplies. Truncation happens later, when the int getters are read.
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
    }
}
