package com.welnolix.background.remover.gl2;

/**
 * Holds one GL object name that stays fixed for the handle's lifetime.
 */
public abstract class GlHandle {

    protected final int handle;

    protected GlHandle(int handle) {
        this.handle = handle;
    }
}
