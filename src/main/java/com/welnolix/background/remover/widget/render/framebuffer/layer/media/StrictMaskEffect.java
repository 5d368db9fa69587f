/*
 * Draws a media cutout through a MaskProcessor that is built for blendMode and given clearColor as
 * its color, into a target framebuffer. Each render first makes sure a BitmapTextureRenderer
 * exists. It then either clears the target with clearColor, when clearColor is 0 or there is no
 * renderer, or waits for the decoded texture and draws it with flips, opacity and color. Unlike
 * MaskEffect, mediaInfo may be null: sizes then read as 0, setArea does nothing and no renderer is
 * made.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.media;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.mask.MaskProcessor;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.util.TaskHandler;
import com.welnolix.background.remover.utils.graphics.Pos;
import com.welnolix.background.remover.widget.framebuffer.AreaSnapper;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class StrictMaskEffect extends StrictWaitEffect {

    private MaskProcessor shader;
    private boolean useSavedPos = false;
    private final Pos savedPos = new Pos();
    private final Pos pos = new Pos();

    protected final MediaInfo mediaInfo;
    protected final TaskHandler glHandler;
    protected int clearColor;

    protected String blendMode;

    private boolean useCutArea;

    protected int screenArea;
    protected int decodeArea;

    private AsyncTextureRenderer renderer;

    public StrictMaskEffect(TaskHandler glHandler, int areaLimit, MediaInfo mediaInfo, int clearColor, String blendMode) {
        this.glHandler = glHandler;

        this.mediaInfo = mediaInfo;

        this.useCutArea = true;

        this.clearColor = clearColor;
        this.blendMode = blendMode;

        setArea(areaLimit);
    }

    private void loadMask() {
        // Rebuilds the processor when blendMode no longer matches the one it was made with.
        if (shader != null && !Objects.equals(blendMode, shader.getBlendType())) {
            shader.release();
            shader = null;
        }
        if (shader == null) {
            shader = new MaskProcessor(blendMode);
        }
    }

    private boolean prepareRenderer() {
        if (renderer != null) {
            return true;
        }
        // The program check applies only once a processor exists; on the first call shader is
        // still null, so this step is skipped.
        if (shader != null && !shader.ensureProgram()) {
            releaseRenderer();
            return false;
        }

        try {
            renderer = createRenderer();
            // createRenderer returns null when mediaInfo is null. prepareRenderer still reports
            // success, and render then takes the clearColor branch.
            if (renderer != null) {
                renderer.requestFrame(decodeArea);
            }
        } catch (Exception e1) {
            return false;
        }
        return true;
    }

    private void releaseRenderer() {
        if (shader != null) {
            shader.release();
            shader = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void release(FramebufferPool framebufferPool) {
        releaseRenderer();
    }

    @Override
    public void render(FramebufferPool framebufferPool, RenderContext targetFbo,
                       boolean flipHorizontal, boolean flipVertical, float alpha) {
        if (!prepareRenderer()) {
            targetFbo.bind();
            GlUtil.clearScreen(0);
            targetFbo.unbind();
            return;
        }
        // A clearColor of 0 skips decoding entirely and just clears the target with 0.
        if (renderer == null || clearColor == 0) {
            targetFbo.bind();
            GlUtil.clearScreen(clearColor);
            targetFbo.unbind();
            return;
        }
        // Blocks up to 30 s while strict waiting is on; null means the decode did not finish in
        // time.
        GlTexture inTexture = renderer.waitForFrame(isStrictWait(), TimeUnit.SECONDS.toMillis(30));
        if (inTexture == null) {
            targetFbo.bind();
            GlUtil.clearScreen(0);
            targetFbo.unbind();
            return;
        }
        try {
            // render mask
            {
                // Runs on every draw, so a changed blendMode takes effect on the next frame by
                // rebuilding the processor.
                loadMask();
                shader.ensureProgram();

                shader.useProgram();
                shader.setViewport(0, 0, targetFbo.width(),
                        targetFbo.height());
                shader.bindTexture("inputImageTexture", inTexture);

                shader.getTextureMatrix().reset();
                if (flipHorizontal) {
                    shader.getTextureMatrix().flipHorizontal();
                }
                if (flipVertical) {
                    shader.getTextureMatrix().flipVertical();
                }
                if (useSavedPos) {
                    pos.copyValue(savedPos);
                } else {
                    // Without a saved position, the quad spans the full cut area from origin 0,0,
                    // unrotated.
                    pos.setSize(getAreaWidth(), getAreaHeight());
                    pos.setPos(0, 0);
                    pos.r(0);
                }

                shader.getVertexMatrix().reset();
                shader.getVertexMatrix().scale(1, -1, 1, 0.5f, 0.5f, 0);

                //target区域大小
                shader.getAttribs().setRotatedRect(
                        getAreaWidth(), getAreaHeight(),
                        pos.x(), pos.y(),
                        pos.w(), pos.h(),
                        pos.r(),
                        pos.px(), pos.py());

                shader.setOpacity(alpha);
                // clearColor both chooses the clear-only path above and is the color the processor
                // draws with.
                shader.setColor(clearColor);

                shader.render(targetFbo);
                GLES20.glUseProgram(0);
            }
        } finally {
            // Pairs with the lock that waitForFrame returned holding; leaving it locked would
            // stall decodeFrame on the GL thread.
            renderer.unlock();
        }
    }

    @Override
    public void setArea(int areaLimit) {
        // screenArea starts at 0, so an areaLimit of 0 returns here and leaves decodeArea at 0.
        if (screenArea == areaLimit) {
            return;
        }
        // Returns before screenArea is stored, so a later call with the same value is not skipped.
        if (mediaInfo == null) {
            return;
        }

        screenArea = areaLimit;
        decodeArea = AreaSnapper.snapToArea(screenArea);
        // The area is snapped and then capped at the media's fixed cut area, since useCutArea is
        // always true in this class.
        decodeArea = Math.min(decodeArea, useCutArea ? mediaInfo.getFixedCutArea() : mediaInfo.getFixedArea());

        if (renderer != null) {
            int requested = renderer.getRequestedFrame();
            if (requested != decodeArea) {
                renderer.requestFrame(decodeArea);
                SceneNode owner = getOwner();
                if (owner != null) {
                    owner.invalidate();
                }
            }
        }

    }

    /**
     * Applies setArea's snap and cap before building the renderer, and the renderer immediately
     * requests that area.
     */
    protected AsyncTextureRenderer createRenderer() {
        if (mediaInfo == null) {
            return null;
        }
        decodeArea = AreaSnapper.snapToArea(decodeArea);
        decodeArea = Math.min(decodeArea, useCutArea ? mediaInfo.getFixedCutArea() : mediaInfo.getFixedArea());
        return new BitmapTextureRenderer(glHandler, decodeArea, mediaInfo, useCutArea);
    }

    protected int getAreaWidth() {
        return mediaInfo == null ? 0 : (useCutArea ? mediaInfo.cutW() : mediaInfo.fixedW());
    }

    protected int getAreaHeight() {
        return mediaInfo == null ? 0 : (useCutArea ? mediaInfo.cutH() : mediaInfo.fixedH());
    }

}
