/*
 * Draws a media bitmap as a textured quad into a target framebuffer. The first render creates the
 * ImageProgram and a BitmapTextureRenderer sized by decodeArea. Later renders wait for the decoded
 * texture, draw it with optional flips and the given opacity, and then unlock the renderer.
 * setArea turns a screen area into a decode area and asks the renderer for a new decode when the
 * area changes. If setup or decoding fails, the target is cleared with 0 instead of drawn.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.media;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.util.TaskHandler;
import com.welnolix.background.remover.utils.graphics.Pos;
import com.welnolix.background.remover.widget.framebuffer.AreaSnapper;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;

import java.util.concurrent.TimeUnit;

public class MaskEffect extends StrictWaitEffect {

    protected final ImageProgram shader = new ImageProgram();
    protected boolean useSavedPos = false;
    protected final Pos savedPos = new Pos();
    protected final Pos pos = new Pos();

    protected final MediaInfo mediaInfo;
    protected final TaskHandler glHandler;

    private boolean useCutArea;

    protected int screenArea;
    protected int decodeArea;

    protected AsyncTextureRenderer renderer;

    /**
     * mediaInfo is required because setArea uses it to cap the decode area.
     */
    public MaskEffect(TaskHandler glHandler, int areaLimit, MediaInfo mediaInfo, boolean useCutArea) {
        this.glHandler = glHandler;

        if (mediaInfo == null) {
            throw new NullPointerException("???");
        }
        this.mediaInfo = mediaInfo;
        this.useCutArea = useCutArea;

        setArea(areaLimit);
    }

    private void releaseRenderer() {
        shader.release();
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
        boolean success = true;
        // Setup is lazy and retried: if createRenderer throws, renderer stays null and the next
        // render tries again.
        if (renderer == null) {
            if (!shader.createProgram()) {
                success = false;
                releaseRenderer();
            } else {
                try {
                    renderer = createRenderer();
                    renderer.requestFrame(decodeArea);
                } catch (Exception e1) {
                    Log.e(simpleName, "doInit: ", e1);
                    success = false;
                }
            }
        }
        if (!success) {
            targetFbo.bind();
            GlUtil.clearScreen(0);
            targetFbo.unbind();
            return;
        }
        // Strict waiting blocks up to 30 s for the requested area. On timeout, null comes back and
        // the target is cleared.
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
                shader.ensureProgram();

                shader.useProgram();
                shader.setViewport(0, 0, targetFbo.width(), targetFbo.height());
                shader.bindTexture("inputImageTexture", inTexture);

                shader.getTextureMatrix().reset();
                if (flipHorizontal) {
                    shader.getTextureMatrix().flipHorizontal();
                }
                if (flipVertical) {
                    shader.getTextureMatrix().flipVertical();
                }
                // Without a saved position, the quad covers the whole media area from origin 0,0
                // with no rotation, using the cut size when useCutArea is set.
                if (useSavedPos) {
                    pos.copyValue(savedPos);
                } else {
                    pos.setSize(
                            useCutArea ? mediaInfo.cutW() : mediaInfo.fixedW(),
                            useCutArea ? mediaInfo.cutH() : mediaInfo.fixedH()
                    );
                    pos.setPos(0, 0);
                    pos.r(0);
                }

                shader.getVertexMatrix().reset();
                shader.getVertexMatrix().scale(1, -1, 1, 0.5f, 0.5f, 0);

                //target区域大小
                shader.getAttribs().setRotatedRect(
                        useCutArea ? mediaInfo.cutW() : mediaInfo.fixedW(),
                        useCutArea ? mediaInfo.cutH() : mediaInfo.fixedH(),
                        pos.x(), pos.y(),
                        pos.w(), pos.h(),
                        pos.r(),
                        pos.px(), pos.py());

                shader.setOpacity(alpha);

                shader.render(targetFbo);
                GLES20.glUseProgram(0);
            }
        } finally {
            // Releases the lock that waitForFrame left held on the texture, and it runs even if
            // drawing throws.
            renderer.unlock();
        }
    }

    @Override
    public void setArea(int areaLimit) {
        // screenArea starts at 0, so an areaLimit of 0 at construction returns here and leaves
        // decodeArea at 0.
        if (screenArea == areaLimit) {
            return;
        }

        screenArea = areaLimit;
        decodeArea = AreaSnapper.snapToArea(screenArea);
        // Caps the snapped area at the media's own area; for example, a snapped 4000000 against a
        // fixed area of 3000000 decodes at 3000000.
        decodeArea = Math.min(decodeArea, useCutArea ? mediaInfo.getFixedCutArea() : mediaInfo.getFixedArea());

        if (renderer != null) {
            int requested = renderer.getRequestedFrame();
            // The renderer is asked again and a redraw is requested only when the capped area
            // differs from what the renderer last asked for.
            if (requested != decodeArea) {
                renderer.requestFrame(decodeArea);
                SceneNode owner = getOwner();
                if (owner != null) {
                    owner.invalidate();
                }
            }
        }
    }

    protected AsyncTextureRenderer createRenderer() {
        // Applies setArea's snap and cap to decodeArea before the renderer is built.
        decodeArea = AreaSnapper.snapToArea(decodeArea);
        decodeArea = Math.min(decodeArea, useCutArea ? mediaInfo.getFixedCutArea() : mediaInfo.getFixedArea());
        return new BitmapTextureRenderer(glHandler, decodeArea, mediaInfo, useCutArea);
    }

}
