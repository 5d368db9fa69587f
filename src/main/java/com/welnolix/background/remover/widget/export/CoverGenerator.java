/*
 * Produces 100x100 cover images for draw boards one at a time on a single worker thread. The
 * constructor creates a BoardRenderer and hands runLoop to its init. runLoop takes boards from a
 * blocking queue, resizes and exports each one, writes the bitmap to the board's cover path, and
 * tells the listener the board id. A latch holds the worker until each export callback has run, so
 * exports never overlap. stop sets a flag and queues a wake-up board to release the blocked take.
 */
package com.welnolix.background.remover.widget.export;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.bitmap.BitmapUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class CoverGenerator {

    public interface CoverListener {
        void onCoverReady(int boardId);
    }

    private LinkedBlockingQueue<DrawBoard> boardQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile because stop writes it from the caller's thread while the worker thread reads it.
     */
    private volatile boolean stop = false;
    private ExecutorService executor = Executors.newFixedThreadPool(1, runnable -> {
        Thread thread = new Thread(runnable);
        thread.setName("CoverGenerator");
        return thread;
    });
    private CoverListener listener;
    private BoardRenderer renderHost;

    public CoverGenerator(CoverListener listener) {
        this.listener = listener;
        renderHost = new BoardRenderer();
        renderHost.init(this::runLoop);
    }

    private void runLoop() {
        executor.execute(() -> {
            while (!stop) {
                DrawBoard drawBoard = null;

                try {
                    drawBoard = boardQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (stop) {
                    break;
                }
                // Skips a null left by an interrupted take. Boards whose id and preview sizes are
                // all negative count as wake-up entries, not work.
                if (drawBoard == null || (drawBoard.boardId < 0 && drawBoard.preW < 0 && drawBoard.preH < 0)) {
                    if (stop) {
                        break;
                    } else {
                        continue;
                    }
                }
                Logger.debugLog("===cover", "获取到了任务id:" + drawBoard.boardId);
                // The export completes on the render thread, so the worker blocks on this latch
                // until the callback counts it down.
                final CountDownLatch latch = new CountDownLatch(1);
                final int boardId = drawBoard.boardId;
                final String path = drawBoard.getCoverPath();
                final int coverSize = 100;
                AppHelper.resizeBoard(drawBoard, coverSize, coverSize);
                final CoverExporter exporter = new CoverExporter(drawBoard, renderHost, coverSize, coverSize);
                // The listener is told only when the file write succeeds. The bitmap is recycled,
                // and the exporter released, before the latch opens.
                exporter.postExport(bitmap -> {
                    if (bitmap != null) {
                        if (BitmapUtil.writeBitmapToFile(bitmap, path)) {
                            listener.onCoverReady(boardId);
                        }
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    exporter.releaseAsync(null);
                    Logger.debugLog("===cover", "完成了任务id:" + boardId);
                    latch.countDown();
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Teardown runs on the worker after the loop ends: it releases the renderer, discards
            // queued boards and shuts down the worker's own executor.
            renderHost.release();
            boardQueue.clear();
            executor.shutdownNow();
        });
    }

    public void stop() {
        stop = true;
        DrawBoard drawBoard = new DrawBoard(-1L, -1, -1, -1);
        try {
            boolean hasStop = false;
            // A wake-up board is added only if none with the same id is already queued, so
            // repeated stop calls before the worker drains the queue add just one.
            for (DrawBoard item : boardQueue) {
                if (item.boardId == drawBoard.boardId) {
                    hasStop = true;
                    break;
                }
            }
            if (!hasStop) {
                boardQueue.add(drawBoard.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
