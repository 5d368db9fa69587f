/*
 * Draws an eraser pass over an input texture for a layer, using an EraserRenderer that is handed
 * its own copy of the effect's EraserParams before each render. With preserve-mask on, the eraser
 * draws into a pooled temporary target, and CopyRenderer copies that target's color attachment
 * into the caller's context before the target is recycled. With it off, the eraser draws straight
 * into the context. Each setter invalidates the owning scene node, if there is one, so the change
 * gets redrawn.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.eraser;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.filter.CopyRenderer;
import com.welnolix.background.remover.eraser.EraserRenderer;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerComponent;

import java.util.Objects;

public class EraserEffect extends LayerComponent {

    private EraserRenderer eraser = new EraserRenderer();
    private CopyRenderer copyRenderer = new CopyRenderer();

    private EraserParams params;

    private boolean needsTempBuffer;

    public EraserEffect(EraserParams params) {
        // The params are copied so later changes to the caller's object do not reach this effect;
        // setParams updates this copy in place.
        this.params = new EraserParams(params);
    }

    @Override
    public void release(FramebufferPool framebufferPool) {
        if (eraser != null) {
            eraser.release();
            eraser = null;
        }
        if (copyRenderer != null) {
            copyRenderer.release();
            copyRenderer = null;
        }
    }

    public boolean isDisabled() {
        return params == null || params.mediaInfo == null || !params.enable;
    }

    public void render(FramebufferPool framebufferPool, RenderContext context, GlTexture inputTexture) {
        // The eraser gets a separate copy rather than a shared reference, so edits made through
        // setParams stay out of it until the next render sees the mismatch.
        if (!Objects.equals(eraser.params, params)) {
            eraser.params = new EraserParams(params);
        }
        RenderContext fb;
        if (needsTempBuffer) {
            // The temporary target takes the context's width and height, and it is recycled after
            // its color attachment has been copied back.
            fb = framebufferPool.getRenderTarget(1, context.width(), context.height(), "tmpFb");
        } else {
            fb = context;
        }
        eraser.render(framebufferPool, fb, inputTexture);
        if (needsTempBuffer) {
            RenderTarget temp = (RenderTarget) fb;
            copyRenderer.render(framebufferPool, context, temp.getColorAttachment());
            framebufferPool.recycleTarget(temp);
        }
    }

    public void setInverted(boolean isInverted) {
        eraser.setPreviewing(isInverted);
        if (getOwner() != null) {
            getOwner().invalidate();
        }
    }

    public void setPreserveMask(boolean isPreserving) {
        needsTempBuffer = isPreserving;
        if (getOwner() != null) {
            getOwner().invalidate();
        }
    }

    public void setParams(EraserParams param) {
        if (params.equals(param)) {
            return;
        }
        params.copyValue(param);

        if (getOwner() != null) {
            getOwner().invalidate();
        }
    }

    @Override
    public String toString() {
        return "ScreenEffectBase{" +
                "forceIgnore=" + false +
                '}';
    }
}
