/*
 * Composites a group's visible children into the group's own render cache. When
 * RenderNode.ensureRenderCache calls renderContent, the group first rebuilds any stale child
 * cache. With no active children it clears the target. With one child it draws that child into a
 * pooled scratch target and then copies it to the target. With more, it renders the first child
 * into an accumulator and blends each later child into a fresh pooled target, in list order. The
 * result is drawn with the group's flip and intensity. Adding or removing a child sets its parent
 * link and invalidates the group.
 */
package com.welnolix.background.remover.widget.framebuffer;

import android.graphics.Color;
import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.mask.OpacityBlendFilter;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.utils.graphics.AreaF;

import java.util.ArrayList;
import java.util.List;

public class RenderGroup extends RenderNode implements SceneGroup {

    /**
     * List order is the compositing order: each later child is merged after the children before
     * it.
     */
    private final List<SceneNode> children = new ArrayList<>();
    private final OpacityBlendFilter compositeProgram = new OpacityBlendFilter();

    public RenderGroup(FramebufferPool pool) {
        super(pool);
    }

    /**
     * Each child releases its own cache and programs before the group frees its own cache and its
     * blend program.
     */
    @Override
    public void release() {
        for (SceneNode child : children) {
            child.release();
        }
        super.release();
        compositeProgram.release();
    }

    @Override
    protected final void renderContent(FramebufferPool pool, RenderContext renderTarget) {
        // This pass records how many children are drawable and where the first and last of them
        // sit. It also rebuilds their caches, so that every later draw reads a current texture.
        int childCount = children.size();
        int firstActiveIndex = -1;
        int lastActiveIndex = -1;
        int activeCount = 0;
        // Prepare caches of visible children
        for (int i = 0; i < childCount; i++) {
            SceneNode node = children.get(i);
            // A child counts as active only when it is visible and has a positive width and
            // height. The same rule is applied again in the blend loop.
            if (!node.isVisible() || node.getWidth() <= 0 || node.getHeight() <= 0) {
                continue;
            }
            if (!node.isCacheValid()) {
                node.ensureRenderCache();
            }
            activeCount++;
            if (firstActiveIndex == -1) {
                firstActiveIndex = i;
            }
            lastActiveIndex = i;
        }
        float renderToTargetRatio;
        if (renderTarget.width() * 1f / renderTarget.height() > 1f) {
            renderToTargetRatio = renderTarget.width() * 1f / getWidth();
        } else {
            renderToTargetRatio = renderTarget.height() * 1f / getHeight();
        }
        // With no active child, the target is only cleared to transparent.
        if (activeCount == 0) {
            renderTarget.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            renderTarget.unbind();
        } else if (activeCount == 1) {
            RenderTarget firstFB = pool.getRenderTarget(
                    1, renderTarget.width(), renderTarget.height(), logTag + "_not_flip");
            firstFB.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            firstFB.unbind();

            // The finally block returns the scratch target to the pool even if drawing throws.
            try {
                renderChild(pool, firstFB, firstActiveIndex);
                GlTexture tex = firstFB.getColorAttachment();
                drawTexture(renderTarget, tex,
                        0, 0, tex.getWidth(), tex.getHeight(), 0,
                        0, 0, renderTarget.width(), renderTarget.height(), 0,
                        renderTarget.width() / 2f, renderTarget.height() / 2f, 0, 0,
                        isFlipHorizontal(), isFlipVertical(), getIntensity(), false);
            } finally {
                pool.recycleTarget(firstFB);
            }

        } else {
            // Every scratch target uses the full target size, so the blend inputs and output line
            // up pixel for pixel.
            int tempW = renderTarget.width();
            int tempH = renderTarget.height();
            SceneNode tempNode = children.get(firstActiveIndex);
            applyAreaFrom(computedArea, tempNode);
            computedArea.scale(renderToTargetRatio, renderToTargetRatio, 0, 0);
            // srcFB always holds the result composited so far, starting with the first active
            // child alone.
            RenderTarget srcFB = pool.getRenderTarget(1, tempW, tempH, getDebugName() + " onRender firstFB ");
            srcFB.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            srcFB.unbind();
            // Draw first child texture
            renderChild(pool, srcFB, firstActiveIndex);

            // Blend children texture
            for (int i = firstActiveIndex + 1; i <= lastActiveIndex; i++) {
                SceneNode node = children.get(i);
                if (!node.isVisible() || node.getWidth() <= 0 || node.getHeight() <= 0) {
                    continue;
                }

                applyAreaFrom(computedArea, node);
                computedArea.scale(renderToTargetRatio, renderToTargetRatio, 0, 0);
                // Draw child texture
                RenderTarget childFB = pool.getRenderTarget(
                        1, tempW, tempH, getDebugName() + " onRender " + i);
                childFB.bind();
                GlUtil.clearScreen(Color.TRANSPARENT);
                childFB.unbind();
                renderChild(pool, childFB, i);

                // Merge into a new target
                RenderTarget targetFB = pool.getRenderTarget(
                        1, tempW, tempH, getDebugName() + " onRender mergeFB " + i);
                mergeTextures(pool, targetFB, srcFB.getColorAttachment(), childFB.getColorAttachment(), i, lastActiveIndex);
                pool.recycleTarget(srcFB);
                pool.recycleTarget(childFB);
                srcFB = targetFB;
                // With two or more active children, lastActiveIndex is itself active and greater
                // than firstActiveIndex, so this branch runs exactly once. It draws the final
                // result and recycles it.
                if (i == lastActiveIndex) {
                    GlTexture texture = targetFB.getColorAttachment();
                    drawTexture(renderTarget, texture,
                            0, 0, texture.getWidth(), texture.getHeight(), 0,
                            0, 0, renderTarget.width(), renderTarget.height(), 0,
                            renderTarget.width() / 2f, renderTarget.height() / 2f, 0, 0,
                            isFlipHorizontal(), isFlipVertical(), getIntensity(), false);
                    pool.recycleTarget(targetFB);
                }
            }

        }

    }

    /**
     * A scratch rectangle reused by every draw; each applyAreaFrom call overwrites it.
     */
    private final AreaF computedArea = new AreaF();

    /**
     * An index equal to the child count appends. A null child or an index outside 0..size throws
     * IllegalArgumentException. A child that already has a parent throws IllegalStateException, so
     * a node can sit in only one group.
     */
    public final void addChildAt(int index, SceneNode child) {
        int childCount = children.size();
        if (child == null || index < 0 || index > childCount) {
            throw new IllegalArgumentException(
                    "child->" + child + " index->" + index + " nChild->" + childCount);
        }
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        children.add(index, child);
        child.setParent(this);

        invalidate();
    }

    public final void addChild(SceneNode child) {
        addChildAt(children.size(), child);
    }

    /**
     * Returns null rather than throwing when the index is out of range.
     */
    public final SceneNode getChild(int index) {
        if (index >= 0 && index < children.size()) {
            return children.get(index);
        }
        return null;
    }

    /**
     * Returns the backing list itself; edits made through it do not call setParent or invalidate.
     */
    public List<SceneNode> getChildren() {
        return children;
    }

    /**
     * 不主动回收childRT
     */
    protected void mergeTextures(FramebufferPool pool, RenderContext dstRT,
                                 GlTexture parentTex, GlTexture childTex, int childIndex, int lastActiveChildIndex) {
        // The accumulated texture is bound as the first input and the child texture as the second,
        // at full opacity, over the whole of dstRT. The program is unbound afterwards.
        OpacityBlendFilter p = compositeProgram;
        p.ensureProgram();
        p.useProgram();
        p.setOpacity(1f);
        p.bindTexture("inputImageTexture", parentTex);
        p.bindTexture("inputImageTexture2", childTex);
        p.setViewport(0, 0, dstRT.width(), dstRT.height());
        p.getQuadBuffer().fillQuad();
        p.render(dstRT);
        GLES20.glUseProgram(0);
    }

    /**
     * A null argument throws. The parent link is cleared and the group invalidated only when the
     * child was actually in the list.
     */
    public final boolean removeChild(SceneNode child) {
        if (child == null) {
            throw new IllegalArgumentException("child->null");
        }

        boolean removed = children.remove(child);
        if (removed) {
            child.setParent(null);
            invalidate();
        }
        return removed;
    }

    /**
     * Maps the child's rectangle from group units to target pixels using separate width and height
     * ratios; for example, a 1000x500 group drawn into a 2000x1000 target gives wR = hR = 2. The
     * pivot is turned into a fraction of the child's size, so it lands at the same relative point
     * of the scaled rectangle. The child's enabled flag is passed as the anti-aliasing request.
     */
    protected void renderChild(FramebufferPool pool, RenderContext targetFrameBuffer, int childIndex) {

        float wR = targetFrameBuffer.width() * 1f / getWidth();
        float hR = targetFrameBuffer.height() * 1f / getHeight();
        SceneNode node = children.get(childIndex);
        applyAreaFrom(computedArea, node);
        computedArea.scale(wR, hR, 0, 0);

        // Callers pass only active children, whose width and height are positive, so these
        // divisions are defined. A pivot of (100, 50) on a 200x100 child gives 0.5, 0.5, which
        // puts the rotation center at the middle of the scaled rectangle.
        float sw = node.getPivotX() / node.getWidth();
        float sh = node.getPivotY() / node.getHeight();
        float stx = computedArea.w() * sw;
        float sty = computedArea.h() * sh;
        float cx = computedArea.x() + stx;
        float cy = computedArea.y() + sty;

        GlTexture texture = node.getRenderCache().getColorAttachment();
        drawTexture(
                targetFrameBuffer, texture,
                0, 0, texture.getWidth(), texture.getHeight(), 0,
                computedArea.x(), computedArea.y(), computedArea.w(), computedArea.h(), computedArea.r(),
                cx, cy, node.getRotationX(), node.getRotationY(),
                false, false, 1f, node.isEnabled());
    }

    /**
     * Copies the node's size, then its position, into the scratch area.
     */
    private static void applyAreaFrom(AreaF current, SceneNode node) {
        current.setSize(node.getWidth(), node.getHeight());
        current.setPos(node.getX(), node.getY());
        // The area's rotation value is taken from the node's Z rotation.
        current.r(node.getRotationZ());
    }
}
