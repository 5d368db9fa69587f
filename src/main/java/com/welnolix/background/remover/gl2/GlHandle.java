package com.welnolix.background.remover.gl2;

/**
 * Holds the vertex count of a client-side vertex array, fixed for the object's lifetime.
 */
public abstract class GlHandle {

    protected final int vertexCount;

    protected GlHandle(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
