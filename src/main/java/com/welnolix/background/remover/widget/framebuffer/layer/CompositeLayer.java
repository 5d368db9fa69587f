/*
 * Renders one content effect, then its enabled shader filters one after another, into the target
 * the node is drawn to. renderContent draws the content straight into the target when no filter is
 * enabled. Otherwise it alternates through pooled framebuffers, feeding each filter the previous
 * output texture, and the last enabled filter writes to the real target. Content, filters, mask
 * and overlays are attached to this layer when added, and released back to the shared framebuffer
 * pool when they are replaced, removed or when the layer is released.
 */
package com.welnolix.background.remover.widget.framebuffer.layer;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.RenderNode;
import com.welnolix.background.remover.widget.layer.base.ShapeLayer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictWaitEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.ShaderEffectBase;
import com.welnolix.background.remover.widget.render.framebuffer.layer.eraser.EraserEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.ignorable.IgnorableEffect;

import java.util.LinkedList;
import java.util.List;

/**
 * 将内容和滤镜依次渲染到目标缓冲区
 */
public class CompositeLayer extends RenderNode implements LayerContainer {

    private StrictWaitEffect content;
    private final List<ShaderEffectBase> filters = new LinkedList<>();
    private EraserEffect mask;
    private final List<IgnorableEffect> overlays = new LinkedList<>();

    public CompositeLayer(FramebufferPool pool, StrictWaitEffect content) {
        super(pool);
        setContent(content);
    }

    @Override
    protected void renderContent(FramebufferPool pool, RenderContext targetContext) {
        // The constructor always sets content and setContent rejects null, so this only guards
        // against a missing content reference.
        if (!hasContent()) {
            throw new RuntimeException("");
        }
        int width = targetContext.width();
        int height = targetContext.height();

        // Counts the enabled filters first, so the loop can tell which one is last and should
        // write to targetContext instead of a pooled buffer.
        int enabledEffectCount = 0;
        for (ShaderEffectBase effect : filters) {
            if (!effect.isDisabled()) {
                enabledEffectCount++;
            }
        }
        if (enabledEffectCount == 0) {
            content.render(pool, targetContext, isFlipHorizontal(), isFlipVertical(), getIntensity());
            return;
        }

        int offset = 0;
        RenderTarget srcETarget = pool.getRenderTarget(1, width, height, getDebugName() + " onRender srcETarget");
        content.render(pool, srcETarget, isFlipHorizontal(), isFlipVertical(), getIntensity());
        int filterCount = filters.size();
        // Example with filters [A enabled, B disabled, C enabled]: content goes to buffer 1, A
        // renders buffer 1 into buffer 2 and buffer 1 is recycled, B is skipped, and C renders
        // buffer 2 into targetContext and buffer 2 is recycled. The loop stops once every enabled
        // filter has run.
        for (int i = 0; i < filterCount && offset < enabledEffectCount; i++) {
            ShaderEffectBase effect = filters.get(i);
            if (!effect.isDisabled()) {
                offset++;
                if (offset == enabledEffectCount) {
                    effect.render(pool, targetContext, srcETarget.getColorAttachment());
                    pool.recycleTarget(srcETarget);
                } else {
                    RenderTarget oeTarget = pool.getRenderTarget(1, width, height, getDebugName() + " onRender oeTarget");
                    effect.render(pool, oeTarget, srcETarget.getColorAttachment());
                    pool.recycleTarget(srcETarget);
                    // Each intermediate buffer is recycled right after the next filter has read
                    // it, so at most two pooled buffers are out at once.
                    srcETarget = oeTarget;
                }
            }
        }
    }

    @Override
    public void addFilter(int pos, ShaderEffectBase effect) {
        effect.attach(this);
        filters.add(pos, effect);
        invalidate();
    }

    @Override
    public void setContent(StrictWaitEffect content) {
        if (content == null) {
            throw new NullPointerException("require not null.");
        }
        // The old content is detached and released before the new one is attached. attach throws
        // if the new content already belongs to another layer.
        if (this.content != null) {
            this.content.detach();
            this.content.release(framebufferPool);
            this.content = null;
        }
        content.attach(this);
        this.content = content;
        invalidate();
    }

    public Boolean hasContent() {
        return content != null;
    }

    /**
     * Every owned effect gets release(framebufferPool) before the node itself is released.
     */
    @Override
    public void release() {
        if (content != null) {
            content.release(framebufferPool);
        }
        for (ShaderEffectBase effect : filters) {
            effect.release(framebufferPool);
        }
        if (mask != null) {
            mask.release(framebufferPool);
        }
        for (IgnorableEffect effect : overlays) {
            effect.release(framebufferPool);
        }
        super.release();
    }

    public EraserEffect getMask() {
        return mask;
    }

    public List<ShaderEffectBase> getFilters() {
        return filters;
    }

    @Override
    public void removeFilter(ShaderEffectBase effect) {
        // detach throws IllegalStateException if the filter is not attached, which happens before
        // the filter is released or removed from the list.
        effect.detach();
        effect.release(framebufferPool);
        filters.remove(effect);
        invalidate();
    }

    /**
     * The old mask is already detached and released when it is returned. A mask change invalidates
     * the parent, not this node, and a null maskEffect fails at attach.
     */
    public EraserEffect setMask(EraserEffect maskEffect) {
        EraserEffect oldMask = null;
        if (mask != null) {
            mask.detach();
            mask.release(framebufferPool);
            oldMask = mask;
            mask = null;
        }
        maskEffect.attach(this);
        mask = maskEffect;
        invalidateParent();
        return oldMask;
    }

    @Override
    public List<IgnorableEffect> getOverlays() {
        return overlays;
    }

    @Override
    public ShapeLayer getHitTester() {
        return null;
    }

    @Override
    public StrictWaitEffect getContent() {
        return content;
    }
}
