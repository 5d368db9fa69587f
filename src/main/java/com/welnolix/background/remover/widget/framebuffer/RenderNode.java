/*
 * Base scene node that keeps its content in a pooled offscreen render cache and draws textures
 * with a perspective transform. Two flags drive the cache. cacheValid says whether the content
 * must be re-rendered. cacheDirty says whether the cache size must be re-acquired. Size setters
 * set both flags; flip and enabled invalidate only the node's own content; position, rotation and
 * pivot invalidate only the parent. ensureRenderCache sizes the cache from the snapped area,
 * clears it, calls the subclass's renderContent and marks the node valid. render then draws that
 * cache to fill a target.
 */
package com.welnolix.background.remover.widget.framebuffer;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.background.remover.gl.GlMatrix;
import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.gl2.TileSampleProgram;
import com.welnolix.background.remover.gl.program.base.QuadBuffer;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.utils.graphics.AreaF;

import java.nio.Buffer;

public abstract class RenderNode implements SceneNode {
    /**
     * The simple class name, used as the log tag and in scratch-target labels.
     */
    protected final String logTag;
    protected FramebufferPool framebufferPool;
    /**
     * The program that drawTexture uses for every textured quad this node draws.
     */
    private final ImageProgram renderProgram;
    protected boolean visible = true;
    private String debugName;
    private float x;
    private float y;
    SceneGroup parent;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private float intensity = 1.0f;
    private float width;
    private float height;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    /**
     * Pooled target holding the rendered content. It is null until ensureRenderCache succeeds, and
     * release returns it to the pool and sets it back to null.
     */
    RenderTarget renderCache;
    /**
     * Starts true, so the first ensureRenderCache always acquires a cache. Size setters set it
     * again to force a resize check.
     */
    private boolean cacheDirty = true;
    private boolean enabled = false;
    /**
     * Starts false, so calls to invalidate do nothing until the first successful render.
     */
    boolean cacheValid = false;
    private boolean hasResources = false;

    private final TileSampleProgram auxProgram;

    public RenderNode(FramebufferPool pool) {
        logTag = getClass().getSimpleName();

        renderProgram = new ImageProgram();

        auxProgram = new TileSampleProgram();

        framebufferPool = pool;
    }

    protected abstract void renderContent(FramebufferPool pool, RenderContext renderTarget);

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidate();
        }
    }

    @Override
    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    @Override
    public boolean isCacheValid() {
        return cacheValid;
    }

    /**
     * The early return stops propagation: the chain climbs only through ancestors that were still
     * valid, and calling it twice costs nothing.
     */
    @Override
    public void invalidate() {
        if (!cacheValid) {
            return;
        }
        cacheValid = false;
        if (parent != null) {
            parent.invalidate();
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Hiding a node invalidates the parent, not this node, because the parent is the one that
     * skips invisible children.
     */
    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        //不可见的时候需要释放资源
        if (!this.visible && hasResources) {
            release();
        }
        invalidateParent();
    }

    @Override
    public float getWidth() {
        return width;
    }

    /**
     * 设置之后{@link #cacheValid}会被置为{@code false}
     */
    @Override
    public void setWidth(float width) {
        // Changes under 1e-6 are ignored. A real change sets cacheDirty, so the next
        // ensureRenderCache re-checks the cache size as well as re-rendering.
        if (Math.abs(this.width - width) < 1e-6f) return;
        this.width = width;
        cacheDirty = true;
        invalidate();
    }

    @Override
    public float getHeight() {
        return height;
    }

    /**
     * 设置之后{@link #cacheValid}会被置为{@code false}
     */
    @Override
    public void setHeight(float height) {
        if (Math.abs(this.height - height) < 1e-6f) return;
        this.height = height;
        cacheDirty = true;
        invalidate();
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    public void setRotationX(float rotationX) {
        // Rotation, position and pivot only change how the parent draws this cache, so
        // only the parent is invalidated.
        if (Math.abs(this.rotationX - rotationX) < 1e-6f) return;
        this.rotationX = rotationX;
        invalidateParent();
    }

    @Override
    public float getRotationX() {
        return rotationX;
    }

    @Override
    public void setRotationY(float rotationY) {
        if (Math.abs(this.rotationY - rotationY) < 1e-6f) return;
        this.rotationY = rotationY;
        invalidateParent();
    }

    @Override
    public float getRotationY() {
        return rotationY;
    }

    @Override
    public void setRotationZ(float rotationZ) {
        if (Math.abs(this.rotationZ - rotationZ) < 1e-6f) return;
        this.rotationZ = rotationZ;
        invalidateParent();
    }

    @Override
    public float getRotationZ() {
        return rotationZ;
    }


    @Override
    public void setX(float x) {
        if (Math.abs(this.x - x) < 1e-6f) return;
        this.x = x;
        invalidateParent();
    }

    @Override
    public void setY(float y) {
        if (Math.abs(this.y - y) < 1e-6f) return;
        this.y = y;
        invalidateParent();
    }

    @Override
    public void setPosition(float x, float y) {
        NodeTransformUtil.setPosition(this, x, y);
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setSize(float w, float h) {
        NodeTransformUtil.setSize(this, w, h);
    }

    /**
     * Returns early only when both coordinates are unchanged within the tolerance.
     */
    @Override
    public void setPivot(float pivotX, float pivotY) {
        if (Math.abs(pivotX - this.pivotX) < 1e-6f && Math.abs(pivotY - this.pivotY) < 1e-6f)
            return;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        invalidateParent();
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }

    public String getDebugName() {
        return debugName;
    }

    public final void invalidateParent() {
        if (parent != null) {
            parent.invalidate();
        }
    }

    @Override
    public SceneGroup getParent() {
        return parent;
    }

    @Override
    public void setParent(SceneGroup parent) {
        this.parent = parent;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    /**
     * Unlike position or rotation, a flip invalidates this node's own cache, not only its parent.
     */
    @Override
    public void setFlipHorizontal(boolean flipHorizontal) {
        if (this.flipHorizontal == flipHorizontal)
            return;

        this.flipHorizontal = flipHorizontal;
        invalidate();
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    @Override
    public void setFlipVertical(boolean flipVertical) {
        if (this.flipVertical == flipVertical)
            return;

        this.flipVertical = flipVertical;
        invalidate();
    }

    /**
     * Scratch area reused by render, which rewrites it on every call.
     */
    private final AreaF renderArea = new AreaF();

    /**
     * Draws the given source rectangle of the texture onto the pixel rectangle (x, y, w, h) of
     * rst. Pixel coordinates have their origin at the top left and y pointing down. rZ rotates
     * about (pivotX, pivotY), while rX and rY tilt the quad in perspective. A null rst uses this
     * node's rounded size as the viewport.
     */
    final void drawTexture(
            RenderContext rst, GlTexture texture,
            float textureX, float textureY, float textureW, float textureH, float textureR,
            float x, float y, float w, float h, float rZ, float pivotX, float pivotY, float rX, float rY,
            boolean mirrorX, boolean mirrorY, float opacity, boolean antiAliasing) {
        renderProgram.ensureProgram();
        renderProgram.useProgram();

        // Set texture matrix
        renderProgram.getTextureMatrix().setIdentity();
        // Mirroring is done around the texture center: translate to (0.5, 0.5), flip, then
        // translate back, so the image stays inside the 0..1 range.
        if (mirrorX) {
            GlMatrix m = renderProgram.getTextureMatrix();
            m.translate(0.5f, 0.5f, 0f);
            m.flipHorizontal();
            m.translate(-0.5f, -0.5f, 0f);
        }
        if (mirrorY) {
            GlMatrix m = renderProgram.getTextureMatrix();
            m.translate(0.5f, 0.5f, 0f);
            m.flipVertical();
            m.translate(-0.5f, -0.5f, 0f);
        }
        int viewW = rst == null ? Math.round(width) : rst.width();
        int viewH = rst == null ? Math.round(height) : rst.height();

        // Set vertex coordinate
        QuadBuffer bm = renderProgram.getQuadBuffer();
        float l = x;
        float r = x + w;
        float t = y;
        float b = y + h;
        // Four corners in pixel space, each as x, y, z = 0, w = 1, in the order left-bottom,
        // left-top, right-bottom, right-top.
        bm.vertices[0] = l;
        bm.vertices[1] = b;
        bm.vertices[2] = 0;
        bm.vertices[3] = 1f;
        bm.vertices[4] = l;
        bm.vertices[5] = t;
        bm.vertices[6] = 0;
        bm.vertices[7] = 1f;
        bm.vertices[8] = r;
        bm.vertices[9] = b;
        bm.vertices[10] = 0;
        bm.vertices[11] = 1f;
        bm.vertices[12] = r;
        bm.vertices[13] = t;
        bm.vertices[14] = 0;
        bm.vertices[15] = 1f;
        ((Buffer) bm.buffer.put(bm.vertices)).position(0);

        // Set texture coordinate
        float texW = texture.getWidth();
        float texH = texture.getHeight();
        float cx = textureX + textureW / 2;
        float cy = textureY + textureH / 2;
        renderProgram.getAttribs().setRotatedRect(
                texW, texH, textureX, textureY, textureW, textureH, textureR, cx, cy);


        com.welnolix.background.remover.gl.GlMatrix matrix = renderProgram.getVertexMatrix();
        matrix.setIdentity();

        // Model
        float[] modelMatrix = this.modelMatrix;
        float[] inv = inverseMatrix;
        android.opengl.Matrix.setIdentityM(modelMatrix, 0);
        // The model matrix moves to the view center and flips Y; its inverse maps pixels to a
        // centered, y-up space. For a 1000x500 view, pixel (0, 0) becomes (-500, 250).
        android.opengl.Matrix.translateM(modelMatrix, 0, viewW / 2f, viewH / 2f, 0f);
        android.opengl.Matrix.scaleM(modelMatrix, 0, 1f, -1f, 1f);
        android.opengl.Matrix.invertM(inv, 0, modelMatrix, 0);
        matrix.multiplyMatrix(inv);

        // The Z rotation uses the caller's pivot. The X and Y tilts use lines through the quad's
        // center, at y + h/2 and x + w/2.
        matrix.rotateZ(pivotX, pivotY, rZ);
        matrix.rotateX(h / 2 + y, 0, rX);
        matrix.rotateY(w / 2 + x, 0, rY);

        // View

        float cZ = (float) ((viewH / 2f) / Math.tan(Math.toRadians(45f / 2f)));

        float[] viewMatrix = this.viewMatrix;

        android.opengl.Matrix.setLookAtM(viewMatrix, 0, 0, 0, cZ, 0, 0, -1, 0, 1, 0);
        matrix.multiplyMatrix(viewMatrix);

        // Perspective
        float[] projectionMatrix = this.projectionMatrix;
        android.opengl.Matrix.setIdentityM(projectionMatrix, 0);

        android.opengl.Matrix.perspectiveM(projectionMatrix, 0, 45, (1f * viewW) / viewH, 0f, cZ * 2);
        matrix.multiplyMatrix(projectionMatrix);

        renderProgram.setOpacity(opacity);
        // Anti-aliasing is used only when it is requested and rZ is not within 0.01 of a multiple
        // of 90. For example, 180 gives 0 and is skipped, while 45 enables it.
        boolean useAntiAliasing = antiAliasing && Math.abs(rZ % 90f) > 0.01f;
        renderProgram.setAntiAliasing(useAntiAliasing);
        renderProgram.setViewport(0, 0, viewW, viewH);
        renderProgram.bindTexture("inputImageTexture", texture);
        renderProgram.render(rst);
        GLES20.glUseProgram(0);
    }

    /**
     * Reusable matrix buffers, so drawTexture allocates nothing per draw.
     */
    private final float[] modelMatrix = new float[16];
    private final float[] inverseMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    /**
     * Draws the whole cache stretched over the target, or over this node's own size when rst is
     * null. A visible node with a stale cache rebuilds it first.
     */
    public final void render(RenderContext rst) {
        renderArea.setPos(0, 0);
        if (rst != null) renderArea.setSize(rst.width(), rst.height());
        else renderArea.setSize(width, height);
        AreaF area = renderArea;
        if (visible && !this.cacheValid) {
            ensureRenderCache();
        }
        // Invisible nodes, and nodes with no render cache, clear the target to transparent so
        // stale pixels do not show, and draw nothing.
        if (!visible || renderCache == null) {
            if (rst != null)
                rst.bind();
            GlUtil.clearScreen(Color.TRANSPARENT);
            if (rst != null)
                rst.unbind();
            return;
        }
        GlTexture texture = renderCache.getColorAttachment();
        drawTexture(
                rst, texture,
                0, 0, texture.getWidth(), texture.getHeight(), 0,
                area.x(), area.y(), area.w(), area.h(), area.r(), area.cx(), area.cy(), 0, 0,
                false, false, 1f, false);
    }

    /**
     * Each program is unbound if it is current before it is released. The cache goes back to the
     * pool, so the next ensureRenderCache acquires a new one.
     */
    @Override
    public void release() {
        if (renderProgram.isProgramCurrent()) {
            GLES20.glUseProgram(0);
        }
        renderProgram.release();
        if (auxProgram.isProgramCurrent()) {
            GLES20.glUseProgram(0);
        }
        auxProgram.release();

        if (renderCache != null) {
            framebufferPool.recycleTarget(renderCache);
            renderCache = null;
        }

        invalidate();
    }

    /**
     * The cache is sized by snapping width times height to an area step and keeping the aspect
     * ratio. For 1200x600: aspect 2, area 720000 snaps to 640000, height (int)sqrt(320000) = 565
     * and width 1130. If the longer side exceeds the maximum texture size, it is clamped and the
     * other side is scaled down to keep the aspect. A zero width or height ends with a side of 0,
     * which fails.
     */
    @Override
    public void ensureRenderCache() {
        boolean success;
        // An existing cache that reports itself as not initialized is treated as an error rather
        // than replaced.
        if (renderCache != null && !renderCache.isInitialized()) {
            throw new IllegalStateException(
                    "checkAndInitRenderCache: frame buffer init fail.");
        }
        if (renderCache == null || cacheDirty) {
            int maxGLTextureSize = GlUtil.queryMaxTextureSize(true);
            double aspect = width * 1d / height;
            int acquireArea = Math.round(width * height);
            acquireArea = AreaSnapper.snapToArea(acquireArea);
            float acquireH = (int) Math.sqrt(acquireArea / aspect);
            float acquireW = (int) (acquireH * aspect);
            if (acquireW >= acquireH && acquireW > maxGLTextureSize) {
                acquireW = maxGLTextureSize;
                acquireH = (int) (acquireW / aspect);
            } else if (acquireW < acquireH && acquireH > maxGLTextureSize) {
                acquireH = maxGLTextureSize;
                acquireW = (int) (acquireH * aspect);
            }
            if (acquireW > maxGLTextureSize || acquireH > maxGLTextureSize) {
                Log.e(logTag, "checkAndInitRenderCache: acquireW->" + acquireW + "acquireH->" + acquireH + " maxGLTextureSize->" + maxGLTextureSize);
                success = false;
            } else if (acquireW <= 0 || acquireH <= 0) {
                Log.e(logTag, "checkAndInitRenderCache: w->" + acquireW + " h->" + acquireH);
                success = false;
            } else {
                if (renderCache == null) {
                    renderCache = framebufferPool.getRenderTarget(
                            1, Math.round(acquireW), Math.round(acquireH), debugName + " checkAndInitRenderCache 000");
                    if (renderCache == null) {
                        Log.e(logTag, "checkAndInitRenderCache: create renderCache failed.");
                        success = false;
                    } else {
                        cacheDirty = false;
                        success = true;
                    }
                } else {
                    // 1130x565 holds 638450 pixels, which snaps back to 640000, so asking again
                    // for the same size reuses the cache. It is replaced only when the snapped
                    // area changes or the aspect ratio differs by more than 0.01.
                    int curArea = renderCache.pixelCount();
                    double curAspect = renderCache.aspectRatio();
                    //将当前缓存的面积也对齐到档位后再比较
                    curArea = AreaSnapper.snapToArea(curArea);
                    if (curArea == acquireArea && !(Math.abs(curAspect - aspect) > 0.01)) {
                        cacheDirty = false;
                        success = true;
                    } else {
                        framebufferPool.recycleTarget(renderCache);
                        renderCache = null;
                        renderCache = framebufferPool.getRenderTarget(1, Math.round(acquireW), Math.round(acquireH), debugName + " checkAndInitRenderCache 222");
                        if (renderCache == null) {
                            Log.e(logTag, "checkAndInitRenderCache: create renderCache failed 2.");
                            success = false;
                        } else {
                            cacheDirty = false;
                            success = true;
                        }
                    }
                }
            }
        } else {
            success = true;
        }
        // On failure the node stays invalid and renderContent is not called, so render clears its
        // target instead if no cache exists.
        if (!success) {
            Log.e(logTag, "renderAtCache: init render cache fail.");
            cacheValid = false;
            return;
        }

        // The cache is cleared before renderContent, so subclasses draw onto transparent pixels.
        // The node is marked valid only after rendering finishes.
        renderCache.bind();
        GlUtil.clearScreen(Color.TRANSPARENT);
        renderCache.unbind();
        renderContent(framebufferPool, renderCache);
        this.cacheValid = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "debugName='" + debugName + '\'' +
                ", visible=" + visible +
                ", renderCacheValid=" + cacheValid +
                ", tag=" + null +
                '}';
    }

    @Override
    public RenderTarget getRenderCache() {
        return renderCache;
    }
}
