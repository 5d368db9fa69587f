/*
 * Decodes a bitmap on a GL handler thread and uploads it into one cached GL texture that render
 * threads then read. requestFrame stores a requested value, which decodeBitmap later receives as
 * its area limit, and queues decodeFrame. waitForFrame can block until renderedFrame catches up
 * with requestedFrame. One ReentrantLock guards the cache: waitForFrame returns the texture with
 * the lock still held, and the caller must call unlock when it is done drawing.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.media;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Message;

import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.util.TaskHandler;
import com.welnolix.background.remover.bitmap.BitmapUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步地将一张普通的 Bitmap 转换成 TEXTURE_2D, 使用一个HandlerThread来完成所有操作
 */
public abstract class AsyncTextureRenderer {

    private HandlerThread glThread;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private final TaskHandler glHandler;
    private final int messageWhat;

    private final GlTexture cache = new GlTexture();
    protected abstract Bitmap decodeBitmap(int areaLimit);

    private volatile boolean abandoned;
    private volatile boolean ready;

    private int requestedFrame;
    private int renderedFrame;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition frameReady = lock.newCondition();

    public AsyncTextureRenderer(TaskHandler sharedGLHandler) {
        if (sharedGLHandler != null) {
            this.glHandler = sharedGLHandler;
            // With a shared handler, a fresh id keeps this renderer's messages apart from other
            // users', because scheduleDecode and release remove messages by this id.
            this.messageWhat = glHandler.nextId();
        } else {
            // init gl
            glThread = new HandlerThread("Self ImageTexAsyncGLRenderer");
            glThread.start();
            this.glHandler = new TaskHandler(glThread.getLooper());

            // The context that is current on the calling thread goes to EglCore, and the posted
            // task makes the 2x2 pbuffer surface current on the new GL thread.
            EGLContext context = EGL14.eglGetCurrentContext();
            eglCore = new EglCore(context, 0);
            eglSurface = eglCore.createPbufferSurface(2, 2);

            glHandler.post(() -> {
                eglCore.makeCurrent(eglSurface);
            });
            this.messageWhat = 1000;
        }
    }

    private void ensureNotAbandoned() {
        if (abandoned) {
            throw new IllegalStateException("abandoned.");
        }
    }

    private void decodeFrame() {
        long startTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();

        // This is a snapshot of requestedFrame. If a newer request arrives during the decode,
        // renderedFrame is set to this older value, so the newer request still counts as pending.
        int requestedFrame = this.requestedFrame;
        // There is nothing new to decode, but waiters are still woken so they can recheck the
        // counters.
        if (renderedFrame == requestedFrame) {
            lock.lock();
            try {
                frameReady.signalAll();
            } finally {
                lock.unlock();
            }
            return;
        }

        Bitmap bitmap = decodeBitmap(requestedFrame);
        // A null bitmap returns before renderedFrame changes, so waiters keep waiting until their
        // timeout.
        if (bitmap == null) {
            return;
        }
        lock.lock();
        try {
            if (cache.isCreated() && cache.isSizeValid() && cache.getWidth() == bitmap.getWidth() && cache.getHeight() == bitmap.getHeight()) {
                // compatible
            } else {
                // A cached texture of a different size is destroyed before a texture matching the
                // bitmap is allocated.
                if (cache.isCreated() && cache.isSizeValid()) {
                    cache.destroy();
                }
            }

            if (!cache.allocate(bitmap.getWidth(), bitmap.getHeight(), null,
                    GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE)) {
                return;
            }
            cache.uploadBitmap(bitmap);
            BitmapUtil.recycleBitmap(bitmap);

            ready = true;
            frameReady.signalAll();

        } finally {
            renderedFrame = requestedFrame;
            lock.unlock();
        }

    }

    private void scheduleDecode() {
        // Dropping any queued decode first collapses rapid requests into a single decode of the
        // latest value.
        glHandler.removeMessages(messageWhat);
        Message message = glHandler.obtainMessage(messageWhat);
        message.obj = (Runnable) this::decodeFrame;
        glHandler.sendMessage(message);
    }

    public int getRequestedFrame() {
        return requestedFrame;
    }

    public GlTexture waitForFrame(boolean waitForFrameDecoded, long timeout) {
        ensureNotAbandoned();
        // Once a texture exists, a non-strict caller skips the wait and gets the last uploaded
        // frame, even if a newer one has been requested.
        if (!ready || waitForFrameDecoded) {
            ensureNotAbandoned();
            long start = System.currentTimeMillis();
            boolean frameReady = false;
            lock.lock();
            try {
                if (requestedFrame != renderedFrame) {
                    scheduleDecode();
                    try {
                        start = System.currentTimeMillis();
                        do {
                            if (requestedFrame == renderedFrame) {
                                frameReady = true;
                                break;
                            }
                            // Waits in 100 ms slices and rechecks the counters after each, until
                            // the timeout has passed; a 30000 ms timeout allows about 300 slices.
                            this.frameReady.await(100, TimeUnit.MILLISECONDS);
                        } while (System.currentTimeMillis() - start <= timeout);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    frameReady = true;
                }
            } finally {
                lock.unlock();
            }
            if (!frameReady) {
                return null;
            }
        }

        // The lock is taken and left held, so decodeFrame cannot touch the returned texture until
        // the caller calls unlock. On the null return above, the lock is not held.
        lock.lock();

        return cache;
    }

    public void release() {
        if (abandoned) {
            return;
        }
        abandoned = true;
        glHandler.removeMessages(messageWhat);
        GLES20.glFinish();
        // Cleanup runs on the GL thread. quitSafely then lets already-queued work, including this
        // cleanup, run before the thread stops.
        glHandler.post(() -> {
            cache.destroy();
            if (eglCore != null) {
                eglCore.releaseCurrent();
                eglCore.destroySurface(eglSurface);
                eglCore.release();
            }
        });
        if (glThread != null) {
            glThread.quitSafely();
        }
    }

    public void requestFrame(int requestedFrame) {
        ensureNotAbandoned();
        if (this.requestedFrame == requestedFrame) {
            return;
        }
        this.requestedFrame = requestedFrame;
        scheduleDecode();
    }

    public void unlock() {
        ensureNotAbandoned();
        lock.unlock();
    }
}
