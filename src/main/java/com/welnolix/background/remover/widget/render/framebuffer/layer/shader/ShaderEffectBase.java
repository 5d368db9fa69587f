/*
 * Base for layer effects that process an input texture into a render context, where isDisabled
 * lets a caller skip the effect. toString reports ignore as false for every subclass.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.shader;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerComponent;

public abstract class ShaderEffectBase extends LayerComponent {

    public abstract boolean isDisabled();

    public abstract void render(FramebufferPool framebufferPool, RenderContext context, GlTexture inputTexture);

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
                "ignore=" + false +
                '}';
    }
}
