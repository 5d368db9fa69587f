/*
 * Group layer that draws its children through RenderGroup and applies container features on top.
 * mergeTextures runs the group's enabled shader filters over the merged result once the last child
 * has been merged. renderChild draws a child that is itself a layer container with that child's
 * mask and overlays. Both methods count the enabled effects first, then pass pooled intermediate
 * framebuffers from one effect to the next, and the last enabled effect writes to the caller's
 * target. Filters, mask and overlays are attached when added and released back to the framebuffer
 * pool when removed or when the layer is released; the layer never holds content.
 */
package com.welnolix.background.remover.widget.framebuffer.layer;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.RenderGroup;
import com.welnolix.background.remover.widget.framebuffer.SceneGroup;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;
import com.welnolix.background.remover.widget.layer.base.ShapeLayer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictWaitEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.ShaderEffectBase;
import com.welnolix.background.remover.widget.render.framebuffer.layer.eraser.EraserEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.ignorable.IgnorableEffect;

import java.util.LinkedList;
import java.util.List;

public class ContainerLayer extends RenderGroup implements LayerContainer, SceneGroup {

    private final List<ShaderEffectBase> filters = new LinkedList<>();
    private EraserEffect mask;
    private final List<IgnorableEffect> overlays = new LinkedList<>();

    public ContainerLayer(FramebufferPool pool) {
        super(pool);
    }

    @Override
    protected void mergeTextures(FramebufferPool pool, RenderContext targetContext, GlTexture parentTexture, GlTexture childTexture, int index, int lastIndex) {
        SceneNode child = getChild(index);
        int width = targetContext.width();
        int height = targetContext.height();

        int enabledEffectCount = 0;
        for (ShaderEffectBase effect : filters) {
            if (!effect.isDisabled()) {
                enabledEffectCount++;
            }
        }
        RenderContext subTargetContext = targetContext;
        // Only the final merge step is redirected into a pooled buffer, so earlier children merge
        // straight into targetContext and the filters see the complete merged image.
        if (index == lastIndex && enabledEffectCount > 0) {
            subTargetContext = pool.getRenderTarget(1, width, height, getDebugName() + " onMergeRender mergeRenderTarget");
        }

        if (child instanceof LayerContainer) {
            ShapeLayer hitTester = ((LayerContainer) child).getHitTester();
            if (hitTester != null) {
                throw new NullPointerException();
            } else {
                super.mergeTextures(pool, subTargetContext, parentTexture, childTexture, index, lastIndex);
            }
        } else {
            super.mergeTextures(pool, subTargetContext, parentTexture, childTexture, index, lastIndex);
        }

        if (index == lastIndex && enabledEffectCount > 0) {
            // This cast is valid because, in this branch, subTargetContext was replaced by a
            // pooled RenderTarget above.
            RenderTarget newSourceTexture = (RenderTarget) subTargetContext;
            int offset = 0;
            int count = filters.size();
            // Same alternating chain as CompositeLayer: with two enabled filters, the first
            // renders the merge buffer into a new pooled buffer, and the second renders that into
            // targetContext, each source being recycled after use.
            for (int i = 0; i < count && offset < enabledEffectCount; i++) {
                ShaderEffectBase effect = filters.get(i);
                if (!effect.isDisabled()) {
                    offset++;
                    if (offset == enabledEffectCount) {
                        effect.render(pool, targetContext, newSourceTexture.getColorAttachment());
                        pool.recycleTarget(newSourceTexture);
                    } else {
                        RenderTarget oRenderTarget = pool.getRenderTarget(1, width, height, getDebugName() + " onMergeRender " + i);
                        effect.render(pool, oRenderTarget, newSourceTexture.getColorAttachment());
                        pool.recycleTarget(newSourceTexture);
                        newSourceTexture = oRenderTarget;
                    }
                }
            }
        }
    }

    @Override
    protected void renderChild(FramebufferPool pool, RenderContext targetContext, int childOrder) {
        int width = targetContext.width();
        int height = targetContext.height();

        SceneNode child = getChild(childOrder);
        // Plain scene nodes have no mask or overlays, so the base class draws them unchanged.
        if (!(child instanceof LayerContainer)) {
            super.renderChild(pool, targetContext, childOrder);
            return;
        }

        LayerContainer cc = (LayerContainer) child;
        EraserEffect childMask = cc.getMask();

        List<IgnorableEffect> childOverlays = cc.getOverlays();

        int length = childOverlays.size();

        // Counting enabled overlays decides whether the masked or plain child output must go to an
        // intermediate buffer (count above 0) or straight to targetContext.
        int enabledOverlayCount = 0;
        for (int i1 = 0; i1 < length; i1++) {
            IgnorableEffect effect = childOverlays.get(i1);
            if (effect.isDisabled()) {
                continue;
            }
            enabledOverlayCount++;
        }

        //图层的子层以对应的蒙版渲染至dstRt
        RenderTarget dstRt = null;
        if (childMask != null && !childMask.isDisabled()) {
            // With an enabled mask, the child is not drawn through super.renderChild; the mask
            // draws the child's cached colour texture itself.
            GlTexture colorAttachment = child.getRenderCache().getColorAttachment();
            if (enabledOverlayCount > 0) {
                dstRt = pool.getRenderTarget(
                        1, width, height, logTag + getDebugName() + "_renderChildAtScreen222 " + childOrder);
                childMask.render(pool, dstRt, colorAttachment);
            } else {
                childMask.render(pool, targetContext, colorAttachment);
            }
        } else if (enabledOverlayCount > 0) {
            dstRt = pool.getRenderTarget(
                    1, width, height, logTag + getDebugName() + "_renderChildAtScreen000 " + childOrder + " 0");
            super.renderChild(pool, dstRt, childOrder);
        } else {
            super.renderChild(pool, targetContext, childOrder);
        }

        // When this branch runs, dstRt is always non-null, because each path above with
        // enabledOverlayCount above 0 obtained one.
        int offset = 0;
        if (enabledOverlayCount > 0) {
            for (int i1 = 0, size = childOverlays.size(); i1 < size; i1++) {
                IgnorableEffect overlayEffect = childOverlays.get(i1);
                if (overlayEffect.isDisabled()) {
                    continue;
                }
                offset++;
                // The last enabled overlay writes to targetContext. Each earlier overlay writes to
                // a fresh pooled buffer, and the buffer it read from is recycled, so only one
                // intermediate is held between steps.
                if (offset == enabledOverlayCount) {
                    overlayEffect.render(pool, targetContext, dstRt.getColorAttachment());
                    pool.recycleTarget(dstRt);
                } else {
                    RenderTarget previousTarget = dstRt;
                    dstRt = pool.getRenderTarget(
                            1, width, height, logTag + getDebugName() + "_renderChildAtScreen111 " + childOrder + " " + i1);
                    overlayEffect.render(pool, dstRt, previousTarget.getColorAttachment());
                    pool.recycleTarget(previousTarget);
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
    public void removeFilter(ShaderEffectBase effect) {
        // detach throws if the filter is not attached to a layer, so removing a filter twice fails
        // before the second release.
        effect.detach();
        effect.release(framebufferPool);
        filters.remove(effect);
        invalidate();
    }

    /**
     * Returns the previous mask after it has been detached and released. The parent is invalidated
     * because the parent's renderChild is what applies this mask.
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
    public void release() {
        // No content is released here, because a ContainerLayer never holds content.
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

    public List<IgnorableEffect> getOverlays() {
        return overlays;
    }

    @Override
    public ShapeLayer getHitTester() {
        return null;
    }

    @Override
    public StrictWaitEffect getContent() {
        return null;
    }

    @Override
    public void setContent(StrictWaitEffect content) {
        throw new UnsupportedOperationException();
    }
}
