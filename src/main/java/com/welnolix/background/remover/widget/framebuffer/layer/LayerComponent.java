/*
 * Base for effects owned by a layer: each component can be attached to at most one LayerContainer
 * at a time and must release its resources into a given FramebufferPool.
 */
package com.welnolix.background.remover.widget.framebuffer.layer;

import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

public abstract class LayerComponent {
    protected final String simpleName = getClass().getSimpleName();

    public abstract void release(FramebufferPool pool);

    private LayerContainer owner;

    /**
     * Attaching an already attached component throws, so it must be detached from its old owner
     * before being moved.
     */
    public final void attach(LayerContainer newOwner) {
        if (owner != null) {
            throw new IllegalStateException("has attached to " + owner + ", can't attach to " + newOwner);
        }
        owner = newOwner;
    }

    /**
     * Throws when nothing is attached, so detach cannot be called twice in a row.
     */
    public final void detach() {
        if (owner == null) {
            throw new IllegalStateException("no layer attached to.");
        }
        owner = null;
    }

    protected LayerContainer getOwner() {
        return owner;
    }
}
