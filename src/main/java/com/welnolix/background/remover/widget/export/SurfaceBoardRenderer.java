/*
 * Draws a board's layer tree into an EGL window surface made from a SurfaceTexture, and keeps that
 * tree in step with the board held by a BoardProvider. setSurface swaps the surface, then resizes,
 * syncs and queues draws on the render engine. requestDraw queues drawFrame tagged with message
 * code 1001, so pending draws can be dropped when the surface goes away. syncBoard compares the
 * local board copy with the provider's board, rebuilds content whose media changed, adds and
 * releases material layers, and reapplies transforms and opacity. The renderer is always built
 * with debug counting on.
 */
package com.welnolix.background.remover.widget.export;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;

import com.welnolix.background.remover.gl.DefaultFrameBuffer;
import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.features.BasedOnMediaFile;
import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerContainer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.MaskEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictMaskEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictWaitEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.ShaderEffectBase;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.StrengthShaderEffect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SurfaceBoardRenderer extends BoardRendererBase {

    /**
     * surfaceTexture, eglSurface and frameBuffer are set together through setSurface and
     * createSurface and cleared by releaseSurface; drawFrame needs all three.
     */
    private SurfaceTexture surfaceTexture;
    private EGLSurface eglSurface;
    private DefaultFrameBuffer frameBuffer;


    /**
     * Source of the current board; syncBoard looks it up by this board's id.
     */
    private BoardProvider boardProvider;

    /**
     * debug is passed as true, so every build and release updates host.pendingCount.
     */
    public SurfaceBoardRenderer(DrawBoard board, BoardRenderer host, int w, int h, BoardProvider boardProvider) {
        super(board, host, w, h, true);
        this.boardProvider = boardProvider;
    }

    /**
     * Copies position, size, pivot, flips and rotations from the model's area onto the layer.
     * Layer Z rotation is taken from area.r(), while params.opacity drives the StrengthShaderEffect
     * filter.
     */
    private void applyLayerParams(LayerContainer layer, CanVisible model) {
        VisibleParams params = model.getVisibleParams();
        AreaF area = params.area;
        layer.setPosition(area.x(), area.y());
        layer.setSize(area.w(), area.h());
        layer.setPivot(area.w() / 2, area.h() / 2);
        layer.setRotationZ(area.r());
        layer.setFlipHorizontal(params.hFlip);
        layer.setFlipVertical(params.vFlip);
        layer.setRotationX(params.rx);
        layer.setRotationY(params.ry);

        // Opacity is updated on the first filter whose class is exactly StrengthShaderEffect,
        // which addMaterialLayer or applyBackgroundParams appended; subclasses do not match.
        StrengthShaderEffect effect = null;

        List<ShaderEffectBase> filters = layer.getFilters();
        if (filters != null) {
            for (ShaderEffectBase filter : filters) {
                if (filter.getClass().equals(StrengthShaderEffect.class)) {
                    effect = (StrengthShaderEffect) filter;
                    break;
                }
            }
        }

        effect.setStrength(params.opacity);

        // The content's area is refreshed from area.area(), capped by toPixelWidth.
        StrictWaitEffect content = layer.getContent();
        if (content != null) {
            content.setArea(toPixelWidth(area.area()));
        }

    }

    /**
     * Wraps the current SurfaceTexture in a window surface on the host's GL context and creates a
     * frame buffer at the render size; setSurface calls it only for a non-null texture.
     */
    private void createSurface() {
        eglSurface = this.host.glContext.createWindowSurface(this.surfaceTexture);
        frameBuffer = new DefaultFrameBuffer(this.host.glContext, eglSurface, renderWidth, renderHeight);
    }

    /**
     * Returns at once when there is no window surface. Otherwise it destroys the surface and
     * clears it together with the frame buffer, drops queued draws that would need them, and posts
     * a task that makes the host's own surface current again so the context is not left on the
     * destroyed one.
     */
    @Override
    protected void releaseSurface() {
        if (eglSurface == null) {
            return;
        }

        this.host.glContext.destroySurface(eglSurface);
        eglSurface = null;
        frameBuffer = null;
        host.renderEngine.removeMessages(1001);
        this.host.renderEngine.post(() -> {
            EglCore glContext = this.host.glContext;
            if (glContext != null) {
                glContext.makeCurrent(this.host.eglSurface);
            }
        });
    }

    /**
     * requestDraw posts this to the render engine. It returns without drawing until the texture,
     * window surface and frame buffer all exist. The callback runs only after a successful render;
     * any throwable instead rebinds the host's surface and is swallowed, and so is a failure of
     * that rebind.
     */
    public void drawFrame(ICallback callback) {
        if (surfaceTexture == null || eglSurface == null || frameBuffer == null) {
            return;
        }
        try {
            this.host.glContext.makeCurrent(eglSurface);
            // Returns at once when the tree exists; otherwise it posts a build.
            createLayers();

            // Sizes the buffer to the latest render size stored by setSurface or setRenderSize.
            frameBuffer.resize(renderWidth, renderHeight);
            rootLayer.render(frameBuffer);
            Logger.debugLog("===pxrender", "开始绘制");
            if (callback != null) {
                callback.onCallback();
            }
        } catch (Throwable e) {
            try {
                this.host.glContext.makeCurrent(this.host.eglSurface);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * With now true, draws already queued are dropped first, so only this one stays; with false,
     * queued draws pile up and each one runs. Tag 1001 lets releaseSurface and releaseAsync cancel
     * them.
     */
    public void requestDraw(boolean now, ICallback callback) {
        if (this.host == null || this.host.renderEngine == null) {
            return;
        }
        if (now) {
            host.renderEngine.removeMessages(1001);
        }

        this.host.renderEngine.postWithWhat(() -> this.drawFrame(callback), 1001);
    }

    /**
     * Ignored after releaseAsync. Both steps run as separate posted tasks, in order. The first
     * stores the size and swaps the surface only when a different texture is passed, so a null
     * texture just releases the old one. The second resizes the root, syncs with the provider and
     * queues three draws. Exceptions thrown while posting are swallowed.
     */
    public void setSurface(SurfaceTexture st, int w, int h) {
        if (released) {
            return;
        }

        try {
            this.host.renderEngine.post(() -> {

                this.renderWidth = w;
                this.renderHeight = h;

                if (this.surfaceTexture != st) {
                    releaseSurface();
                    this.surfaceTexture = st;
                    if (st != null) {
                        createSurface();
                    }
                }

                Logger.debugLog("===pxrender", "设置surface--id:" + board.boardId);
            });
            this.host.renderEngine.post(() -> {
                this.renderWidth = w;
                this.renderHeight = h;

                rootLayer.setSize(w, h);

                syncBoard();

                Logger.debugLog("===pxrender", "setRenderSize--id:" + board.boardId);
                // Queued from here, after the surface and the size are set, so the first post's
                // releaseSurface cannot drop them.
                this.requestDraw(false, null);
                this.requestDraw(false, null);
                this.requestDraw(false, null);
            });
        } catch (Exception e) {

        }
    }

    /**
     * The casts truncate, so 720.9 becomes 720, while the root layer gets the unrounded values. No
     * draw is queued here.
     */
    public void setRenderSize(float w, float h) {
        this.host.renderEngine.post(() -> {
            this.renderWidth = (int) w;
            this.renderHeight = (int) h;

            rootLayer.setSize(w, h);

            syncBoard();

            Logger.debugLog("===pxrender", "setRenderSize--id:" + board.boardId);
        });
    }

    /**
     * Does nothing when the provider has no board with this id. The background is updated only
     * when equals() reports a difference, while materials are always compared by id.
     */
    public void syncBoard() {
        DrawBoard target = this.boardProvider.getBoard(this.board.boardId);

        if (target == null) {
            return;
        }
        CanvasBg toBg = target.canvasBg;
        CanvasBg fromBg = this.board.canvasBg;
        if (!fromBg.equals(toBg)) {
            try {
                // The provider's background is cloned rather than shared; if cloning fails, the
                // stack trace is printed and the background is left as it was.
                CanvasBg copy = toBg.clone();
                this.board.canvasBg = copy;

                StrictWaitEffect content = backgroundLayer.getContent();
                // PURE_COLOR builds a StrictMaskEffect, whose media may be null, in which case
                // pixelWidth is 0. IMAGE needs media and builds a MaskEffect. Any other type only
                // has its params applied again.
                if (copy.type == CanvasBg.BgType.PURE_COLOR) {
                    int pureColor = copy.pureColor;
                    MediaInfo mediaInfo = copy.getMediaInfo();

                    if (content instanceof StrictMaskEffect) {

                        // A new effect is built only when the media or the color differs from the
                        // previous background.
                        if (!Objects.equals(copy.getMediaInfo(), fromBg.getMediaInfo()) || copy.pureColor != fromBg.pureColor) {
                            int pixelWidth = mediaInfo == null ? 0 : this.toPixelWidth(mediaInfo.getFixedArea());

                            StrictMaskEffect effect = new StrictMaskEffect(host.renderHandler, pixelWidth, mediaInfo, pureColor, copy.blendMode);
                            backgroundLayer.setContent(effect);
                        }
                    } else {
                        int pixelWidth = mediaInfo == null ? 0 : this.toPixelWidth(mediaInfo.getFixedArea());

                        StrictMaskEffect effect = new StrictMaskEffect(host.renderHandler, pixelWidth, mediaInfo, pureColor, copy.blendMode);
                        backgroundLayer.setContent(effect);
                    }
                } else if (copy.type == CanvasBg.BgType.IMAGE) {
                    // A switch from another content type always gets a new MaskEffect; otherwise
                    // only a change of media does.
                    if (!(content instanceof MaskEffect)) {
                        int pixelWidth = this.toPixelWidth(copy.getMediaInfo().getFixedArea());

                        MaskEffect effect = new MaskEffect(host.renderHandler, pixelWidth, copy.getMediaInfo(), true);
                        backgroundLayer.setContent(effect);
                    } else if (!copy.getMediaInfo().equals(fromBg.getMediaInfo())) {
                        MediaInfo mediaInfo = copy.getMediaInfo();
                        int pixelWidth = this.toPixelWidth(mediaInfo.getFixedArea());

                        MaskEffect effect = new MaskEffect(host.renderHandler, pixelWidth, mediaInfo, true);
                        backgroundLayer.setContent(effect);
                    }
                }
                // Runs for every type once the background differed, including types with no
                // content branch above.
                applyLayerParams(backgroundLayer, copy);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        ArrayList<MaterialBase> newMaterials = new ArrayList<>(target.materials);
        List<MaterialBase> oldMaterials = this.board.materials;

        try {
            // First pass: each material missing from the provider's list has its node removed,
            // released and dropped from layersById.
            for (MaterialBase old : oldMaterials) {
                MaterialBase found = null;
                for (MaterialBase m : newMaterials) {
                    if (m.id == old.id) {
                        found = m;
                    }
                }
                if (found == null) {
                    SceneNode node = this.layersById.get(old.id);
                    this.rootLayer.removeChild(node);
                    node.release();
                    this.layersById.remove(old.id);
                }
            }

            // Clones replace the local list, so the next sync compares against this snapshot. If a
            // clone throws, the catch leaves board.materials as it was, while layers removed above
            // stay removed.
            LinkedList<MaterialBase> clonedMaterials = new LinkedList<>();
            for (MaterialBase m : newMaterials) {
                clonedMaterials.add(m.clone());
            }
            this.board.materials = clonedMaterials;

            for (MaterialBase m : clonedMaterials) {
                // A new id gets its layer built from the clone.
                if (this.layersById.indexOfKey(m.id) < 0) {
                    this.addMaterialLayer(m);
                }
                LayerContainer layer = (LayerContainer) this.layersById.get(m.id);

                // The old material is matched by id; when ids repeat, the last match wins.
                MaterialBase found = null;
                for (MaterialBase old : oldMaterials) {
                    if (m.id == old.id) {
                        found = old;
                    }
                }

                if (found != null) {
                    if ((found instanceof BasedOnMediaFile) && (m instanceof BasedOnMediaFile)) {
                        // Only a change of media rebuilds the content, sized here from
                        // getFixedArea, where addMaterialLayer uses getFixedCutArea.
                        if (!((BasedOnMediaFile) found).getMediaInfo().equals(((BasedOnMediaFile) m).getMediaInfo())) {
                            MediaInfo mediaInfo = ((BasedOnMediaFile) m).getMediaInfo();
                            layer.setContent(new MaskEffect(host.renderHandler, this.toPixelWidth(mediaInfo.getFixedArea()), mediaInfo, true));
                        }
                        VisibleParams fvp = found.getVisibleParams();
                        VisibleParams mvp = m.getVisibleParams();

                        boolean hFlip = fvp.hFlip;
                        boolean hFlip1 = mvp.hFlip;

                    } else {
                        // A kept material that is not backed by a media file ends the sync with a
                        // RuntimeException.
                        throw new RuntimeException("多了一种类型没有处理！！！");
                    }
                }
                // Every material, new or kept, gets its transform, opacity and content area
                // applied again.
                this.applyLayerParams(layer, m);
            }
            // Reorders the nodes to match layerIndex after the adds and removals.
            this.sortLayers();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current board for an id, or null, in which case syncBoard does nothing.
     */
    public interface BoardProvider {
        DrawBoard getBoard(int boardId);
    }
}
