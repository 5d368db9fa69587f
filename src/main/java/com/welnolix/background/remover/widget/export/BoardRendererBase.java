/*
 * Builds and owns the layer tree that renders one DrawBoard on the host's render engine. The tree
 * is a root ContainerLayer with the canvas background at child 0 and one CompositeLayer per
 * material after it. The constructor or createLayers posts the build, which makes the background
 * layer, adds each material layer, orders them by layerIndex through sortLayers, and then sets
 * created. layersById maps material ids to their nodes so later updates and sorting can find them.
 * releaseAsync marks the renderer released once, drops the surface and queued draws, then posts
 * release, which frees the tree and reports through ReleaseCallback.
 */
package com.welnolix.background.remover.widget.export;

import android.util.SparseArray;

import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.ImageDrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.features.BasedOnMediaFile;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;
import com.welnolix.background.remover.widget.framebuffer.layer.CompositeLayer;
import com.welnolix.background.remover.widget.framebuffer.layer.ContainerLayer;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerContainer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.MaskEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictMaskEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.StrengthShaderEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.eraser.EraserEffect;

import java.util.Collections;
import java.util.List;

/**
 * 管理画板对应的帧缓存和一些画板独有的参数
 */
public abstract class BoardRendererBase {

    /**
     * Set only at the end of a posted build and cleared by release; createLayers skips while it is
     * true, and release does nothing while it is false.
     */
    protected boolean created = false;
    /**
     * Keyed by MaterialBase.id with one entry per material layer; the background layer is never
     * stored here.
     */
    protected final SparseArray<SceneNode> layersById = new SparseArray<>();
    /**
     * Set once by releaseAsync and never cleared in this class; volatile so a write on one thread
     * is seen by readers on others.
     */
    protected volatile boolean released;
    protected DrawBoard board;
    protected ContainerLayer rootLayer;
    protected LayerContainer backgroundLayer;
    /**
     * Used only to number material layers' debug names; release sets it back to 1.
     */
    protected int materialIndex;

    /**
     * When true, each build adds one to host.pendingCount and each release takes one away.
     */
    private boolean debug;
    /**
     * 主宿主
     */
    protected BoardRenderer host;

    /**
     * Size given to the root layer; toPixelWidth also caps values at their product.
     */
    protected int renderWidth;
    protected int renderHeight;

    /**
     * Nothing is built when host or its render engine is null. Otherwise the tree is built later
     * in a posted task, so rootLayer stays null until that task runs.
     */
    public BoardRendererBase(DrawBoard board, BoardRenderer boardRenderer, int w, int h, boolean debug) {
        this.board = board;
        this.host = boardRenderer;
        this.renderWidth = w;
        this.renderHeight = h;
        this.debug = debug;

        if (this.host == null || this.host.renderEngine == null) {
            return;
        }

        this.host.renderEngine.post(() -> {

            if (this.debug) {
                host.pendingCount.getAndAdd(1);
            }

            this.rootLayer = new ContainerLayer(host.imageCache);
            this.rootLayer.setSize(renderWidth, renderHeight);
            this.rootLayer.setDebugName("--RootLayer");
            CanvasBg background = this.board.canvasBg;

            backgroundLayer = createBackgroundLayer(background);
            applyBackgroundParams(backgroundLayer, background);

            // Index 0 keeps the background under every material; sortLayers places materials from
            // index 1 upward.
            rootLayer.addChildAt(0, backgroundLayer);
            List<MaterialBase> materials = this.board.materials;

            for (int i = 0; i < materials.size(); ++i) {
                MaterialBase m = materials.get(i);
                addMaterialLayer(m);
            }

            // addMaterialLayer appends in list order, so this moves each node to match layerIndex.
            sortLayers();

            this.created = true;
            if (this.debug) {
                Logger.debugLog("===pxrender", "开始创建:" + host.pendingCount.get() + "--id:" + this.board.boardId);
            }
        });
    }

    /**
     * Attaches a StrengthShaderEffect built from the background's opacity as a filter on the
     * layer; the transform is set separately by createBackgroundLayer.
     */
    private void applyBackgroundParams(LayerContainer layer, CanvasBg model) {
        VisibleParams params = model.getVisibleParams();
        // 为图层添加不透明度滤镜
        androidx.core.app.AppHelper.appendFilter(layer, new StrengthShaderEffect(params.opacity));
    }

    /**
     * Picks the content effect by background type. PURE_COLOR uses a StrictMaskEffect with the
     * color and blend mode, and IMAGE uses a MaskEffect over the media. Any other type throws
     * RuntimeException.
     */
    private LayerContainer createBackgroundLayer(CanvasBg background) {

        CompositeLayer layer;
        if (background.type == CanvasBg.BgType.PURE_COLOR) { // 纯色背景
            int pureColor = background.pureColor;
            MediaInfo mediaInfo = background.getMediaInfo();
            // Media is optional for a pure color; without it pixelWidth is 0.
            int pixelWidth = mediaInfo == null ? 0 : toPixelWidth(mediaInfo.getFixedArea());
            StrictMaskEffect effect = new StrictMaskEffect(host.renderHandler, pixelWidth, mediaInfo, pureColor, background.blendMode);
            layer = new CompositeLayer(host.imageCache, effect);

        } else if (background.type == CanvasBg.BgType.IMAGE) { // 画布内容
            MediaInfo mediaInfo = background.getMediaInfo();
            VisibleParams params = background.getVisibleParams();
            // IMAGE expects media, because getMediaInfo() is dereferenced directly here.
            int pixelWidth = toPixelWidth(mediaInfo.getFixedArea());
            MaskEffect effect = new MaskEffect(host.renderHandler, pixelWidth, mediaInfo, true);

            CompositeLayer compositeLayer = new CompositeLayer(host.imageCache, effect);
            AreaF area = params.area;
            compositeLayer.setX(area.x());
            compositeLayer.setY(area.y());
            compositeLayer.setWidth(area.w());
            compositeLayer.setHeight(area.h());
            compositeLayer.setPivot(area.w() / 2, area.h() / 2);
            compositeLayer.setRotationZ(area.r());
            compositeLayer.setFlipHorizontal(params.hFlip);
            compositeLayer.setFlipVertical(params.vFlip);
            compositeLayer.setRotationX(params.rx);
            compositeLayer.setRotationY(params.ry);
            layer = compositeLayer;
        } else {
            throw new RuntimeException();
        }

        layer.setEnabled(true);
        layer.setDebugName("--BgLayer");

        // Both branches reach this point, so the area, flips and X/Y rotations from VisibleParams
        // are set on the layer whichever type was built.
        VisibleParams params = background.getVisibleParams();
        AreaF area = params.area;
        layer.setRotationZ(area.r());
        layer.setSize(area.w(), area.h());
        layer.setPosition(area.x(), area.y());
        layer.setPivot(area.w() / 2, area.h() / 2);
        layer.setFlipHorizontal(params.hFlip);
        layer.setFlipVertical(params.vFlip);
        layer.setRotationX(params.rx);
        layer.setRotationY(params.ry);

        // 背景擦除信息
        if (this.board instanceof ImageDrawBoard) {
            // Only image boards carry eraserParams; backgrounds on other boards get no mask.
            ImageDrawBoard imageBoard = (ImageDrawBoard) this.board;
            layer.setMask(new EraserEffect(imageBoard.eraserParams));
        }

        return layer;
    }

    /**
     * Only materials implementing BasedOnMediaFile are supported; any other type throws before a
     * layer is created. The media's fixed cut area, capped by toPixelWidth, sizes the MaskEffect.
     * The new layer is appended to the root, so callers follow with sortLayers to place it. It is
     * stored in layersById under m.id, and a second material with the same id replaces the earlier
     * entry.
     */
    public void addMaterialLayer(MaterialBase m) {
        VisibleParams params = m.getVisibleParams();
        AreaF area = params.area;

        MaskEffect effect = null;
        if (m instanceof BasedOnMediaFile) {
            BasedOnMediaFile material = (BasedOnMediaFile) m;
            MediaInfo info = material.getMediaInfo();
            int pixelWidth = this.toPixelWidth(info.getFixedCutArea());
            effect = new MaskEffect(host.renderHandler, pixelWidth, info, true);
        } else {
            throw new RuntimeException("多了一种类型没有处理！！！");
        }
        CompositeLayer layer = new CompositeLayer(host.imageCache, effect);

        layer.setEnabled(true);
        layer.setRotationZ(area.r());
        layer.setWidth(area.w());
        layer.setHeight(area.h());
        layer.setX(area.x());
        layer.setY(area.y());
        layer.setPivot(area.w() / 2, area.h() / 2);

        layer.setFlipHorizontal(params.hFlip);
        layer.setFlipVertical(params.vFlip);
        layer.setRotationX(params.rx);
        layer.setRotationY(params.ry);

        layer.setDebugName("--Material-" + (materialIndex++) + "th");
        this.rootLayer.addChild(layer);

        layer.setVisible(true);
        layer.setEnabled(true);

        params = m.getVisibleParams();
        // Opacity goes on as a StrengthShaderEffect filter, which
        // SurfaceBoardRenderer.applyLayerParams later finds by class to update.
        androidx.core.app.AppHelper.appendFilter(layer, new StrengthShaderEffect(params.opacity));

        this.layersById.put(m.id, layer);
    }

    /**
     * releaseAsync posts this onto the render engine. It does nothing, and never calls the
     * callback, unless the tree was built.
     */
    public void release(ReleaseCallback callback) {
        Logger.debugLog("===pxrender", "开始释放：" + this.board.boardId);
        if (created) {
            if (this.rootLayer != null) {
                this.rootLayer.release();
                this.rootLayer = null;
            }

            this.layersById.clear();
            // Reset to 1, so debug names after a rebuild start from 1, where a fresh renderer
            // starts from 0.
            this.materialIndex = 1;
            this.created = false;

            if (debug) {
                this.host.pendingCount.getAndDecrement();
            }

            if (callback != null) {
                if (debug) {
                    Logger.debugLog("===pxrender", "释放完成：" + this.host.pendingCount.get() + "--id:" + this.board.boardId);
                }
                callback.onReleased(this.host.isIdle());
            }
        }
    }

    /**
     * Rounds the given value after capping it at renderWidth * renderHeight. For a 100 x 50 render
     * size the cap is 5000, so 1234.6 gives 1235 and 8000 gives 5000.
     */
    protected int toPixelWidth(float percentage) {
        float px = renderWidth * renderHeight;
        return Math.round(Math.min(px, percentage));
    }

    /**
     * Repeats the constructor's posted build. drawFrame calls it on every draw, and it returns at
     * once while created is true or when there is no engine.
     */
    protected void createLayers() {
        if (this.created || this.host == null || this.host.renderEngine == null) {
            return;
        }

        this.host.renderEngine.post(() -> {

            if (this.debug) {
                host.pendingCount.getAndAdd(1);
            }

            this.rootLayer = new ContainerLayer(host.imageCache);
            this.rootLayer.setSize(renderWidth, renderHeight);
            this.rootLayer.setDebugName("--RootLayer");
            CanvasBg background = board.canvasBg;

            backgroundLayer = createBackgroundLayer(background);
            applyBackgroundParams(backgroundLayer, background);

            rootLayer.addChildAt(0, backgroundLayer);
            List<MaterialBase> materials = board.materials;

            for (int i = 0; i < materials.size(); ++i) {
                MaterialBase m = materials.get(i);
                addMaterialLayer(m);
            }

            sortLayers();

            created = true;
            if (debug) {
                Logger.debugLog("===pxrender", "开始创建:" + host.pendingCount.get() + "--id:" + this.board.boardId);
            }
        });
    }

    /**
     * Only the first call does the release work. It frees the surface at once, drops queued
     * messages with code 1001 (the code requestDraw uses), then posts release. Later calls skip
     * all of that and report markIdle as pendingCount == 0.
     */
    public void releaseAsync(ReleaseCallback callback) {
        if (!released) {
            released = true;

            releaseSurface();

            this.host.renderEngine.removeMessages(1001);
            this.host.renderEngine.post(() -> release(callback));

        } else {
            if (callback != null) {
                Logger.debugLog("===pxrender", "开始释放---abandoned");
                callback.onReleased(host.pendingCount.get() == 0);
            }
        }
    }


    /**
     * Hook for subclasses that own a drawing surface; releaseAsync calls it before posting
     * release.
     */
    protected void releaseSurface() {

    }

    /**
     * Sorts board.materials in place by ascending layerIndex, then moves each material's node so
     * that material i sits at child index i + 1, above the background. For layerIndex values [3,
     * 1], the material with 1 ends at child 1 and the one with 3 at child 2. Materials with no
     * node in the tree are skipped, and a target index past the last child is left alone.
     */
    public void sortLayers() {
        List<MaterialBase> materials = this.board.materials;
        int count = materials.size();
        Collections.sort(materials, (m1, m2) -> m1.layerIndex - m2.layerIndex);

        for (int i = 0; i < count; i++) {
            MaterialBase m = materials.get(i);
            // Read again on each pass, since earlier moves change positions.
            List<SceneNode> children = rootLayer.getChildren();
            SceneNode node = this.layersById.get(m.id);
            int index = children.indexOf(node);

            if (index != -1) {
                int order = i + 1;
                if (order < children.size() && index != order) {
                    rootLayer.removeChild(node);
                    rootLayer.addChildAt(order, node);
                }
            }
        }
    }

    /**
     * markIdle is host.isIdle() after a real release, and pendingCount == 0 when releaseAsync is
     * called again.
     */
    public interface ReleaseCallback {
        void onReleased(boolean markIdle);
    }
}
