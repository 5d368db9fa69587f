package com.welnolix.background.remover.widget.render.framebuffer.layer.ignorable;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerComponent;

/**
 * Base for a layer step that can be switched off; callers check isDisabled before calling render
 * with an input texture.
 */
public abstract class IgnorableEffect extends LayerComponent {

    public abstract boolean isDisabled();

    public abstract void render(FramebufferPool framebufferPool, RenderContext context, GlTexture inputTexture);

    @Override
    public String toString() {
        // Always reports ignore=false; the name printed is this base class, not the runtime
        // subclass.
        return IgnorableEffect.class.getSimpleName() + '{' +
                "ignore=" + false +
                '}';
    }
}
