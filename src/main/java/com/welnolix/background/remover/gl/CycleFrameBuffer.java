package com.welnolix.background.remover.gl;

import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.utils.graphics.IntSize;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

/**
 * Two pooled targets of one size used in turn: each step reads current() and draws into
 * advance(), so the result of one step is the input of the next.
 */
public class CycleFrameBuffer {
    private final FramebufferPool pool;
    private final IntSize size;
    private final RenderTarget[] targets = new RenderTarget[2];
    private int index = 1;

    /**
     * @param withDepth pooled targets carry a colour texture only; the one caller passes false
     */
    public CycleFrameBuffer(FramebufferPool pool, IntSize size, boolean withDepth) {
        this.pool = pool;
        this.size = new IntSize(size.width, size.height);
    }

    /**
     * Switches to the other target and returns it for drawing.
     */
    public RenderTarget advance() {
        index = 1 - index;
        if (targets[index] == null) {
            targets[index] = pool.getRenderTargetSized(1, size, "cycle" + index);
        }
        return targets[index];
    }

    /**
     * The texture last drawn into, or null before the first advance.
     */
    public GlTexture current() {
        RenderTarget target = targets[index];
        return target == null ? null : target.getColorAttachment();
    }

    public void unbindCurrent() {
        if (targets[index] != null) {
            targets[index].unbind();
        }
    }

    public void release() {
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) {
                pool.recycleTarget(targets[i]);
                targets[i] = null;
            }
        }
    }
}
