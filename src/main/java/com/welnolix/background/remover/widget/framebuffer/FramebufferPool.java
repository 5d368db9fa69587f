/*
 * Hands out and takes back width-by-height colour render targets, for the layers that draw through
 * intermediate buffers, so that GPU framebuffers and textures are reused. getRenderTarget and
 * getRenderTargetSized ask the LRU pool for a framebuffer under a size-and-tag key, and
 * recycleTarget gives it back. acquireTexture takes a pooled framebuffer and detaches its colour
 * texture for the caller to hold. It records the texture in two maps, and the last matching
 * releaseTexture reattaches the texture and recycles the framebuffer. The inner pool subclass
 * builds, validates, sizes and destroys the pooled framebuffers through the callbacks that
 * LruTagResPool calls.
 */
package com.welnolix.background.remover.widget.framebuffer;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.gl.GlFrameBuffer;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.cache.LruTagResPool;
import com.welnolix.background.remover.utils.graphics.IntSize;

import java.util.HashMap;
import java.util.Map;

public class FramebufferPool {
    private final PooledFramebufferPool pool;
    /**
     * Maps each texture detached by acquireTexture to the framebuffer it came from, so that
     * releaseTexture can put it back.
     */
    private final Map<GlTexture, RenderTarget> pooledTargets = new HashMap<>();
    /**
     * Counts the outstanding holders of each detached texture; an entry exists exactly as long as
     * the pooledTargets entry for the same texture.
     */
    private final Map<GlTexture, Integer> texRefCounts = new HashMap<>();

    public FramebufferPool() {
        pool = new PooledFramebufferPool();
    }

    /**
     * 从池中获取指定尺寸的RenderTarget
     */
    public RenderTarget getRenderTarget(int ref, int width, int height, String dbgTag) {
        // The key carries the debug tag as well as the size, and PooledFramebufferPool.tagOf
        // builds keys of the same kind for returned framebuffers.
        FramebufferTagSize keyAtPool = new FramebufferTagSize(width, height, dbgTag);
        return (RenderTarget) pool.acquire(ref, keyAtPool);
    }

    public RenderTarget getRenderTargetSized(int ref, IntSize size, String dbgTag) {
        FramebufferTagSize keyAtPool = new FramebufferTagSize(size.width, size.height, dbgTag);
        return (RenderTarget) pool.acquire(ref, keyAtPool);
    }

    /**
     * The pool is always asked with a count of 1; the caller's ref is tracked here instead, so
     * several holders can share one texture.
     */
    public GlTexture acquireTexture(int ref, int width, int height, String dbgTag) {
        RenderTarget target = getRenderTarget(1, width, height, dbgTag);
        // Detaching leaves the framebuffer with no colour attachment while the texture is out, so
        // checkResState would reject it if it reached the pool in that state.
        GlTexture texture = target.detachColor();
        pooledTargets.put(texture, target);
        texRefCounts.put(texture, ref);
        return texture;
    }

    public void setCapacity(int capacity) {
        pool.initialize(capacity);
    }

    /**
     * Exceptions from the pool are rethrown only when App.debug is set; otherwise a failed recycle
     * is dropped and the target stays out of the pool.
     */
    public void recycleTarget(RenderTarget target) {
        try {
            pool.recycle(target);
        } catch (Exception e) {
            if (App.debug) {
                throw e;
            }
        }
    }

    /**
     * Each call gives up one hold. For example, acquireTexture with ref 2 needs two calls: the
     * first stores 1, and the second removes both map entries, reattaches the texture and returns
     * the framebuffer to the pool.
     */
    public void releaseTexture(GlTexture texture) {
        Integer refCount = texRefCounts.get(texture);
        // A texture that acquireTexture never handed out, or that was already fully released, is
        // only logged and left alone.
        if (refCount == null) {
            Log.w("Tex2DFBPool", "recycleT: tex not exists in pool??? " + texture);
            return;
        }
        refCount--;
        if (refCount == 0) {
            texRefCounts.remove(texture);
            RenderTarget thisTarget = pooledTargets.get(texture);
            if (thisTarget == null) {
                Log.w("Tex2DFBPool", "recycleT: ??????????????????????????????????????????");
                return;
            }
            pooledTargets.remove(texture);
            // The colour texture has to be back on the framebuffer before recycling, because the
            // pool later checks and destroys framebuffers through their colour attachment.
            thisTarget.attachColor(texture);
            recycleTarget(thisTarget);
        } else {
            texRefCounts.put(texture, refCount);
        }
    }

    public void clearPool() {
        // Passes false to the pool's release; what that flag selects is decided in LruTagResPool.
        pool.release(false);
    }

    @Override
    public String toString() {
        return "Tex2DFBPool{" +
                "pool=" + pool +
                ", ttt=" + pooledTargets +
                ", tttRefCnt=" + texRefCounts +
                '}';
    }

    /**
     * Pool key made of a size plus a debug tag; the tag also appears in the pool's toString
     * output.
     */
    private static class FramebufferTagSize extends IntSize {
        private String debugTag;

        public FramebufferTagSize(int width, int height, String debugTag) {
            super(width, height);
            this.debugTag = debugTag;
        }

        /**
         * Copy constructor used by keyOf so a stored key is not shared with the caller's
         * instance.
         */
        public FramebufferTagSize(FramebufferTagSize other) {
            super(other.width, other.height);
            this.debugTag = other.debugTag;
        }

        @Override
        public String toString() {
            return "PoolFBTagSize{" +
                    "debugTag='" + debugTag + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Supplies the per-resource callbacks that LruTagResPool uses to create, key, measure,
     * validate and destroy pooled framebuffers.
     */
    private static class PooledFramebufferPool extends LruTagResPool {

        /**
         * 创建一个FB
         */
        @Override
        protected Object createRes(Object key) {
            FramebufferTagSize data = (FramebufferTagSize) key;
            // Returns null when the size is not positive or GL allocation fails; how the pool
            // handles a null resource is up to LruTagResPool.
            return PooledFramebuffer.create(data.width, data.height, data.debugTag);
        }

        @Override
        protected boolean isPoolRes(Object res) {
            return res instanceof PooledFramebuffer;
        }

        /**
         * 克隆FB中存放的key
         */
        @Override
        protected Object keyOf(Object key) {
            // Copies the caller's key, so a key stored by the pool does not share the caller's
            // instance.
            return new FramebufferTagSize((FramebufferTagSize) key);
        }

        /**
         * 回收FB中的资源（纹理）
         */
        @Override
        protected void destroyRes(Object res) {
            RenderTarget pooledFramebuffer = (RenderTarget) res;
            if (pooledFramebuffer != null) {
                // The texture is detached first so it can be destroyed separately; after that the
                // framebuffer object itself is released.
                GlTexture releasedFromPoolFB = pooledFramebuffer.detachColor();
                releasedFromPoolFB.destroy();
                pooledFramebuffer.release();
            }
        }

        @Override
        protected int sizeOfRes(Object o) {
            // The framebuffer's pixel count is the weight that the LRU pool charges for this
            // resource.
            return ((RenderTarget) o).pixelCount();
        }

        /**
         * 根据FB中的资源（纹理）生成一个key
         */
        @Override
        protected Object tagOf(Object res) {
            PooledFramebuffer pooledFramebuffer = (PooledFramebuffer) res;
            IntSize size = pooledFramebuffer.getColorAttachment().getSize();
            // Rebuilds a key from the attached texture's actual size and the stored tag, in the
            // same form as the keys that getRenderTarget passes in.
            return new FramebufferTagSize(size.width, size.height, pooledFramebuffer.debugTag);
        }

        /**
         * 来自池的FB，检查其中的资源对象是否有效
         */
        @Override
        protected boolean checkResState(Object res) {
            RenderTarget pooledTarget = (RenderTarget) res;
            // A framebuffer that is no longer initialized, for example after a lost context, is
            // rejected without looking at its texture.
            if (!pooledTarget.isInitialized()) {
                Logger.debugLog("Tex2DFBPool", "checkRecycledResState: " + pooledTarget);
                return false;
            }
            GlTexture colorAttach = pooledTarget.getColorAttachment();
            // Also rejects a framebuffer whose colour texture is missing, was never created, or
            // has an invalid size.
            return colorAttach != null && colorAttach.isCreated() && colorAttach.isSizeValid();
        }

        private static final class PooledFramebuffer extends GlFrameBuffer {
            /**
             * Counts every construction, including those whose GL setup later fails.
             */
            private static int instanceCount = 0;
            private String debugTag;

            private PooledFramebuffer() {
                instanceCount++;
                debugTag = "";
            }

            /**
             * 用指定的size创建一个glTexture并连接到新建的一个FB
             */
            static PooledFramebuffer create(int width, int height, String debugTag) {
                // The texture is allocated as an RGBA unsigned-byte image with no initial pixels
                // before the framebuffer is initialized. If framebuffer init fails, the texture is
                // destroyed so it does not leak.
                if (width > 0 && height > 0) {
                    PooledFramebuffer buffer = new PooledFramebuffer();
                    buffer.debugTag = debugTag;
                    GlTexture texture = new GlTexture();

                    if (!texture.allocate(width, height, null, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE)) {
                        Logger.debugLog("Tex2DFBPool", "createInstanceWithTexAttached: texture init fail");
                        return null;
                    }
                    if (!buffer.init()) {
                        texture.destroy();
                        Logger.debugLog("Tex2DFBPool", "createInstanceWithTexAttached: framebuffer init fail");
                        return null;
                    }

                    buffer.attachColor(texture);
                    return buffer;
                } else {
                    Logger.debugLog("Tex2DFBPool", "createInstanceWithTexAttached: illegal args " +
                            width + " " + height + " " + debugTag);
                    return null;
                }
            }

            @Override
            public String toString() {
                return "fbId->" + getId() + "\t" +
                        "debugTag->" + debugTag + "\t" +
                        super.toString();
            }
        }
    }
}
