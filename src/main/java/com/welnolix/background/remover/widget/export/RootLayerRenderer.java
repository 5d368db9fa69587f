/*
 * Owns the layer tree for one image draw board and draws it either to an on-screen surface or into
 * an offscreen bitmap. All layer and GL work is posted to the BoardRenderer's render engine. The
 * tree is a container holding one composite layer with a mask effect, plus an opacity shader and,
 * when the board has eraser params, an eraser mask. setSurface creates the window surface that
 * renderFrame draws into under message code 1001. releaseEgl destroys that surface and makes the
 * host's surface current again.
 */
package com.welnolix.background.remover.widget.export;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.gl.DefaultFrameBuffer;
import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.project.ImageDrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.layer.CompositeLayer;
import com.welnolix.background.remover.widget.framebuffer.layer.ContainerLayer;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerContainer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.eraser.EraserEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.StrengthShaderEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.MaskEffect;

/**
 * 画板图层显示区域，根图层显示合成后的图片
 */
public class RootLayerRenderer {

    public interface ReleaseCallback {
        void onReleased();
    }

    /**
     * Set by the first release call; any later release or onSurfaceAvailable call then returns at
     * once.
     */
    protected volatile boolean released;
    /**
     * Becomes true on the render thread once rootGroup and rootLayer exist; ensureRootLayer posts
     * a new build while it is false.
     */
    protected boolean inited = false;
    protected BoardRenderer renderContext;
    protected FramebufferPool framebufferPool;
    protected ContainerLayer rootGroup;
    private LayerContainer rootLayer;
    /**
     * Framebuffer that wraps the window surface; it is null whenever eglSurface is, and
     * renderFrame draws nothing then.
     */
    private DefaultFrameBuffer eglHelper;
    private SurfaceTexture surfaceTexture;
    private EGLSurface eglSurface;
    private ImageDrawBoard drawBoard;

    /**
     * Surface size in pixels. The tree uses it when built, and renderFrame resizes the window
     * framebuffer to it on every frame.
     */
    private int width;
    private int height;

    public RootLayerRenderer(BoardRenderer boardRenderer, int w, int h, ImageDrawBoard drawBoard) {
        this.renderContext = boardRenderer;
        this.framebufferPool = boardRenderer.imageCache;
        this.drawBoard = drawBoard;
        this.width = w;
        this.height = h;
        // The tree is built on the render thread, so rootGroup and rootLayer stay null until this
        // posted task runs.
        boardRenderer.renderEngine.post(() -> {
            rootGroup = new ContainerLayer(renderContext.imageCache);
            rootGroup.setSize(width, height);
            rootGroup.setDebugName("--RootLayer");
            // 在drawBoard中，获取需要的参数用于创建渲染
            rootLayer = createRootLayer(this.drawBoard.canvasBg.getMediaInfo());
            rootGroup.addChildAt(0, rootLayer);
            applyBackground(rootLayer, this.drawBoard.canvasBg);
            inited = true;
        });
    }

    /**
     * The opacity filter is always added; the eraser mask is set only when the board has eraser
     * params, and applyEraser and exportInternal use the mask only in that case.
     */
    private void applyBackground(LayerContainer rootLayer, CanvasBg bg) {
        VisibleParams visibleParams = bg.getVisibleParams();
        AppHelper.appendFilter(rootLayer,
                new StrengthShaderEffect(visibleParams.opacity));
        EraserParams eraserParams = drawBoard.eraserParams;
        if (eraserParams != null) {
            this.rootLayer.setMask(new EraserEffect(eraserParams));
        }
    }

    private LayerContainer createRootLayer(MediaInfo mediaInfo) {
        MaskEffect maskEffect = new MaskEffect(renderContext.renderHandler, mediaInfo.getFixedArea(), mediaInfo, drawBoard.useCutout);
        CompositeLayer compositeLayer = new CompositeLayer(renderContext.imageCache, maskEffect);
        compositeLayer.setEnabled(true);
        // The composite starts unrotated; its visible output comes from the mask and the
        // strength shader.
        compositeLayer.setRotationZ(0);

        // The composite fills the whole width and height at the origin and pivots about its
        // centre; a 400x300 root pivots at (200, 150).
        compositeLayer.setWidth(width);
        compositeLayer.setHeight(height);
        compositeLayer.setX(0);
        compositeLayer.setY(0);
        compositeLayer.setPivot(width / 2f, height / 2f);
        compositeLayer.setFlipHorizontal(false);
        compositeLayer.setFlipVertical(false);
        return compositeLayer;
    }

    public void export(int width, int height, Callback<Bitmap> callback) {
        exportInternal(width, height, false, callback);
    }

    /**
     * The target is always the requested size. With resize true, the layers also take that size
     * for this render and get their saved size back afterwards. The eraser mask is inverted for
     * this render only. The callback runs on the render thread with the bitmap flipped, because
     * framebuffer rows read bottom-up.
     */
    public void exportInternal(int width, int height, boolean resize, Callback<Bitmap> callback) {
        renderContext.renderEngine.post(() -> {
            applyEraser();

            float originalWidth = rootLayer.getWidth();
            float originalHeight = rootLayer.getHeight();
            if (resize) {
                rootGroup.setSize(width, height);
                rootLayer.setSize(width, height);
            }
            RenderTarget fb = framebufferPool.getRenderTarget(1, width, height, "exportFb");
            if (drawBoard.eraserParams!=null) {
                rootLayer.getMask().setInverted(true);
            }

            rootGroup.render(fb);
            Bitmap ret = fb.toBitmap();
            framebufferPool.recycleTarget(fb);

            callback.onCallback(BitmapUtil.flipVertical(ret));

            if (drawBoard.eraserParams!=null) {
                rootLayer.getMask().setInverted(false);
            }

            if (resize) {
                rootGroup.setSize(originalWidth, originalHeight);
                rootLayer.setSize(originalWidth, originalHeight);
            }
        });
    }

    /**
     * The tree is released only if it was built; the callback runs either way.
     */
    public void releaseNow(ReleaseCallback callback) {
        if (inited && rootGroup != null) {
            rootGroup.release();
            rootGroup = null;
        }
        if (callback != null) callback.onReleased();
    }

    /**
     * Pending frame messages with code 1001 are removed before releaseNow is posted, so queued
     * frames do not draw the tree being released.
     */
    public void release(ReleaseCallback callback) {
        if (released) return;
        released = true;
        releaseEgl();
        renderContext.renderEngine.removeMessages(1001);
        renderContext.renderEngine.post(() -> releaseNow(callback));
    }

    protected void ensureRootLayer() {
        if (!inited) {
            renderContext.renderEngine.post(() -> {
                rootGroup = new ContainerLayer(renderContext.imageCache);
                rootGroup.setSize(width, height);
                rootGroup.setDebugName("--RootLayer");
                // 在drawBoard中，获取需要的参数用于创建渲染
                rootLayer = createRootLayer(drawBoard.canvasBg.getMediaInfo());
                rootGroup.addChildAt(0, rootLayer);
                applyBackground(rootLayer, drawBoard.canvasBg);
                inited = true;
            });
        }
    }

    /**
     * Does nothing without a window surface. After the surface is destroyed, the host's surface is
     * made current on the render thread, so later GL work such as exports still has a current
     * surface.
     */
    protected void releaseEgl() {
        if (eglSurface == null) {
            return;
        }

        // destroy the window surface
        renderContext.glContext.destroySurface(eglSurface);
        eglSurface = null;
        eglHelper = null;

        // make the shared offscreen surface current again on the render thread
        renderContext.renderEngine.removeMessages(1001);
        renderContext.renderEngine.post(() -> {
            BoardRenderer context = renderContext;
            EglCore eglCore = context.glContext;
            if (eglCore != null) {
                eglCore.makeCurrent(context.eglSurface);
            }
        });
    }

    /**
     * With dropQueued true, frames still waiting under code 1001 are discarded so that only the
     * newest one draws. If the draw throws, the host's surface is made current again and the
     * callback is skipped.
     */
    public void renderFrame(boolean dropQueued, ICallback callback) {
        BoardRenderer renderer = this.renderContext;
        if (renderer == null || renderer.renderEngine == null) return;
        if (dropQueued)
            renderer.renderEngine.removeMessages(1001);
        renderer.renderEngine.postWithWhat(() -> {
            if (surfaceTexture == null || eglSurface == null || eglHelper == null) {
                return;
            }
            try {
                renderContext.glContext.makeCurrent(eglSurface);
                ensureRootLayer();
                eglHelper.resize(width, height);
                rootGroup.render(eglHelper);
                if (callback != null) callback.onCallback();
            } catch (Throwable throwable) {
                try {
                    renderContext.glContext.makeCurrent(
                            renderContext.eglSurface);
                } catch (Throwable ignored) {
                }
            }
        }, 1001);
    }

    public void onSurfaceAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        if (released) return;
        try {
            // Three frames are queued right after the surface is bound; because ensureRootLayer
            // posts its build, an on-demand tree shows up only in a later frame.
            renderContext.renderEngine.post(() -> {
                setSurface(w, h, surfaceTexture);
                renderFrame(false, null);
                renderFrame(false, null);
                renderFrame(false, null);
            });
            this.width = w;
            this.height = h;
        } catch (Exception e) {
        }
    }

    public void setSize(float w, float h) {
        width = (int) w;
        height = (int) h;
    }
    public void setSurface(int width, int height, SurfaceTexture surfaceTexture) {
        this.width = width;
        this.height = height;
        // For the same texture only the size changes, and renderFrame resizes the existing
        // framebuffer to it on its next run.
        if (this.surfaceTexture == surfaceTexture) {
            return;
        }
        // The old window surface is destroyed before the new one is created; a null texture leaves
        // no surface, so renderFrame draws nothing.
        releaseEgl();
        this.surfaceTexture = surfaceTexture;
        if (surfaceTexture != null) {
            eglSurface = renderContext.glContext.createWindowSurface(surfaceTexture);
            eglHelper = new DefaultFrameBuffer(renderContext.glContext, eglSurface, this.width, this.height);
        }
    }

    /**
     * Before each export, copies the board's current eraser params and its needResWhite flag into
     * the existing mask, then calls setSafe on those params.
     */
    public void applyEraser() {
        if (drawBoard == null) return;
        if (drawBoard.eraserParams != null) {
            EraserEffect mask = rootLayer.getMask();
            mask.setParams(drawBoard.eraserParams);
            mask.setPreserveMask(drawBoard.needResWhite);
            drawBoard.eraserParams.setSafe();
        }
    }
}
