/*
 * Lazily created singleton that holds an offscreen OpenGL setup: an EGL context bound to a tiny
 * pbuffer surface, plus a texture pool. initTask builds these resources and releaseTask tears them
 * down, with the released flag recording which state is current. initTask first runs releaseTask
 * if anything is left from an earlier setup, so the two can alternate. resolveColorSource hands
 * the given color straight back.
 */
package com.welnolix.background.remover.service;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;

import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.sources.BgTextureSource;
import com.welnolix.background.remover.model.sources.ColorSource;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class BgTextureManager {
    public static BgTextureManager instance;
    private GlTexture pendingTexture;
    private EglCore eglHelper;
    private EGLSurface eglSurface;
    private FramebufferPool textureCache;
    private BgTextureSource currentSource;
    private final Map<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    private final LinkedList<Integer> recentKeys = new LinkedList<>();

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating one.
     */
    public static BgTextureManager getInstance() {
        if (instance == null) {
            synchronized (BgTextureManager.class) {
                if (instance == null) {
                    instance = new BgTextureManager();
                }
            }
        }
        return instance;
    }

    private BgTextureManager() {
    }

    private volatile boolean released = true;
    private volatile boolean idle = true;
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * 50 dp is converted to pixels once, when the class loads, using the display density at that
     * moment.
     */
    private static final int THUMB_SIZE = DisplayUtils2.dpToPx(50.0F);
    private static ScheduledExecutorService executor;
    /**
     * Teardown order matters here. The pending texture goes back to the pool before the pool is
     * cleared. The context is released from the current thread before its surface is destroyed and
     * the EGL core released. The static executor is shut down and cleared as well.
     */
    private Runnable releaseTask = () -> {
        if (pendingTexture != null && textureCache != null) {
            textureCache.releaseTexture(pendingTexture);
            pendingTexture = null;
        }
        if (textureCache != null) {
            textureCache.clearPool();
            textureCache = null;
        }
        if (eglHelper != null) {
            eglHelper.releaseCurrent();
            eglHelper.destroySurface(eglSurface);
            eglHelper.release();
            eglHelper = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        currentSource = null;
        released = true;
    };
    private Runnable initTask = () -> {
        if (eglHelper != null || textureCache != null) {
            releaseTask.run();
        }
        eglHelper = new EglCore();

        textureCache = new FramebufferPool();
        // The capacity passed is 50 * 1024 * 1024 = 52,428,800.
        textureCache.setCapacity(50 * 1024 * 1024);

        // A 2x2 pbuffer gives the context a surface to be current on without any on-screen window.
        eglSurface = eglHelper.createPbufferSurface(2, 2);
        eglHelper.makeCurrent(eglSurface);
        released = false;
    };

    /**
     * Answers synchronously on the caller's thread with cs itself; source is not read.
     */
    public void resolveColorSource(BgTextureSource source, ColorSource cs, Callback<ColorSource> callback) {
        callback.onCallback(cs);
    }
}
