package com.welnolix.background.remover.gl;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.HandlerThread;
import android.os.Message;

import com.welnolix.background.remover.util.TaskHandler;

/**
 * A render thread with its own EGL context and 1x1 pbuffer. Both exist when the constructor
 * returns, and the context is current on the thread before any posted work runs.
 */
public class GlThreadEnv {
    private final HandlerThread thread;
    private final TaskHandler handler;
    private final EglCore core;
    private final EGLSurface surface;

    public GlThreadEnv(String threadName, EGLContext sharedContext, int flags) {
        core = new EglCore(sharedContext, flags);
        surface = core.createPbufferSurface(1, 1);
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new TaskHandler(thread.getLooper());
        handler.post(() -> core.makeCurrent(surface));
    }

    public EglCore getCore() {
        return core;
    }

    public EGLSurface getSurface() {
        return surface;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * Posts work that removeMessages(what) can drop while it is still queued.
     */
    public boolean postWithWhat(Runnable runnable, int what) {
        Message message = handler.obtainMessage(what);
        message.obj = runnable;
        return handler.sendMessage(message);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Work already queued still runs; then the context and surface are destroyed on the thread and
     * it ends.
     */
    public void release() {
        handler.post(() -> {
            core.releaseCurrent();
            core.destroySurface(surface);
            core.release();
        });
        thread.quitSafely();
    }
}
