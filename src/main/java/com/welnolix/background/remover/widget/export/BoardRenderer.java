/*
 * Renders drawing boards to bitmaps on background threads through CoverExporter, giving each
 * exporter this renderer. init creates a GL thread environment; on that thread it then starts a
 * handler thread with its own EglCore and a 2x2 pbuffer, plus a framebuffer pool, and finally
 * reports readiness. renderBoard renders one cloned board, optionally fitted to an expected size.
 * renderProject renders a cloned project's boards one at a time, waiting for each before the next,
 * and checks between boards whether cancel was called. release tears down the GL side.
 */
package com.welnolix.background.remover.widget.export;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.HandlerThread;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.gl.GlThreadEnv;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.util.TaskHandler;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class BoardRenderer {

    /**
     * isIdle reports true when this count is zero.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);
    private boolean initialized;
    // 通知监听
    private RenderReadyListener readyListener;
    private boolean cancelled;
    public FramebufferPool imageCache;
    public EGLSurface eglSurface;
    private RectF tempRect = new RectF();

    public TaskHandler renderHandler;
    public HandlerThread handlerThread;
    public EglCore glContext;
    public GlThreadEnv renderEngine;


    public void cancel() {
        cancelled = true;
    }

    public void renderBoard(DrawBoard board, float expectW, float expectH, BitmapCallback callback) {
        ThreadUtils.runInBackground(() -> {
            try {
                // Working on a clone keeps the resize below from changing the caller's board.
                DrawBoard clone = board.clone();
                float boardW = clone.getOriW();
                float boardH = clone.getOriH();
                // Only when both expected sizes are positive does the output become the rect that
                // AppHelper.fitCenterRect computes for the board's aspect; otherwise the original
                // size is used.
                if (expectW > 0 && expectH > 0) {
                    AppHelper.fitCenterRect(tempRect = new RectF(), expectW, expectH, clone.getOriAspect());
                    boardW = tempRect.width();
                    boardH = tempRect.height();
                }
                AppHelper.resizeBoard(clone, boardW, boardH);
                // Sizes are truncated to int, so 1079.6 becomes 1079.
                CoverExporter exporter = new CoverExporter(clone,BoardRenderer.this, (int)boardW, (int)boardH);
                exporter.postExport(bitmap -> {
                    callback.onBitmap(bitmap);
                    exporter.release(null);
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });
    }

    public void renderProject(Project project, ExportListener listener) {
        // Cleared at the start, so a cancel made before this call has no effect.
        cancelled = false;
        ThreadUtils.runInBackground(() -> {
            Project projectCopy = null;
            try {
                projectCopy = project.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // Rethrown inside the background task, so no listener method is called.
                throw new RuntimeException(e);
            }
            int boardSize = projectCopy.boards.size();
            for (int i = 0; i < boardSize; i++) {
                if (cancelled) {
                    // The flag is reset here so the next renderProject call starts fresh. After a
                    // cancel, onExportFinished is never called.
                    cancelled = false;
                    listener.onExportCancelled();
                    break;
                }
                // The loop waits on this latch until the board's export callback counts it down.
                // Boards therefore render one after another, with the cancel check between them.
                CountDownLatch latch = new CountDownLatch(1);
                DrawBoard board = projectCopy.boards.get(i);
                float boardW = board.getOriW();
                float boardH = board.getOriH();
                // Both are zero, so the fit branch is skipped and each board keeps its original
                // size.
                float expectW = 0, expectH = 0;
                if (expectW > 0 && expectH > 0) {
                    AppHelper.fitCenterRect(tempRect, expectW, expectH, board.getOriAspect());
                    boardW = tempRect.width();
                    boardH = tempRect.height();
                }
                AppHelper.resizeBoard(board, boardW, boardH);
                CoverExporter exporter = new CoverExporter(board, BoardRenderer.this, (int)boardW, (int)boardH);
                int pageIndex = i;
                exporter.postExport(bitmap -> {
                    listener.onBoardExported(pageIndex, boardSize, bitmap);
                    exporter.release(null);
                    // onExportFinished follows the last page's onBoardExported on the same
                    // callback. An empty project calls neither it nor onExportCancelled.
                    if (pageIndex == boardSize - 1) {
                        listener.onExportFinished();
                    }
                    latch.countDown();
                });
                try {
                    // If interrupted, the loop prints the error and goes on to the next board
                    // without waiting further.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface ExportListener {
        void onBoardExported(int index, int total, Bitmap bitmap);

        void onExportFinished();

        void onExportCancelled();
    }

    public BoardRenderer() {
    }

    public void init(RenderReadyListener l) {
        readyListener = l;
        renderEngine = new GlThreadEnv("Preview Render", null, 0);
        glContext = renderEngine.getCore();
        eglSurface = renderEngine.getSurface();
        renderEngine.post(() -> {
            handlerThread = new HandlerThread("imgDeGLHandlerThread");
            handlerThread.start();
            renderHandler = new TaskHandler(handlerThread.getLooper());
            // 创建GL surface
            EGLContext context = EGL14.eglGetCurrentContext();
            EglCore core = new EglCore(context, 0);
            EGLSurface surface = core.createPbufferSurface(2, 2);
            renderHandler.putExtra("DE_HANDLER_TAG_GL_CORE", core);
            renderHandler.putExtra("DE_HANDLER_TAG_EGL_SURFACE", surface);
            boolean posted = renderHandler.post(() -> core.makeCurrent(surface));
            if (!posted) {
                // post returns false when the handler thread's looper is quitting.
                throw new RuntimeException("???");
            }
            imageCache = new FramebufferPool();
            // 200M
            imageCache.setCapacity(1024 * 1024 * 200);
            // Set on renderEngine's thread, and onReady is called there too.
            initialized = true;
            if (readyListener != null) {
                Logger.debugLog("===hhh", "rendercore init");
                readyListener.onReady();
            }
        });
    }

    public boolean isIdle() {
        return pendingCount.get() == 0;
    }

    public void release() {
        // Does nothing unless init's posted task has finished and set initialized.
        if (initialized && renderEngine != null && glContext != null) {
            renderEngine.removeMessages(1001);
            renderEngine.post(() -> {
                if (imageCache != null) {
                    imageCache.clearPool();
                    imageCache = null;
                }
                initialized = false;
                if (renderHandler != null) {
                    // The core and surface stored as extras in init are torn down on the handler
                    // thread where they were made current.
                    EglCore core = (EglCore) renderHandler.getExtra("DE_HANDLER_TAG_GL_CORE");
                    EGLSurface surface = (EGLSurface) renderHandler.getExtra("DE_HANDLER_TAG_EGL_SURFACE");
                    renderHandler.post(() -> {
                        core.releaseCurrent();
                        core.destroySurface(surface);
                        core.release();
                    });
                    renderHandler = null;
                }
                if (handlerThread != null) {
                    // quitSafely still runs messages already due, including the teardown task
                    // posted just above.
                    handlerThread.quitSafely();
                    handlerThread = null;
                }

                Logger.debugLog("===renderCore", "release222");
            });
            renderEngine.release();
            // The fields are cleared at once on the calling thread, while the pool and handler
            // cleanup run in the task posted above.
            renderEngine = null;
            glContext = null;
            Logger.debugLog("===renderCore", "release111");
        }

    }

    public interface RenderReadyListener {
        void onReady();
    }

}
