/*
 * Runs a batch background-removal job. Each media item gets a size-capped MediaInfo and an output
 * path, and the batch is sent through CutoutHttpHelper. Each returned mask is then edge-refined on
 * the GPU, applied to the source image, cropped to its opaque bounds and written as a PNG. A
 * shared generation counter ties this together: startCutout takes a new generation, cancelAll and
 * a finished batch bump it, and the steps check isStale to drop work that a newer batch or a
 * cancel has overtaken. processItems blocks first on the HTTP latch, then on the batch latch,
 * before calling back with the generation and infos.
 */
package com.welnolix.background.remover.cutout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.Pair;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.gl.EglCore;
import com.welnolix.background.remover.gl.mask.SegmentationProcessor;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.TimeFormat;
import com.welnolix.background.remover.util.ToastRunnable;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.utils.graphics.IntSize;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;

import com.welnolix.background.remover.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CutoutHelper {
    /**
     * A batch stays current only while the counter still equals the value it started with. For
     * example, with the counter at 5, startCutout returns 6; a later cancelAll moves the counter
     * to 7, isStale(6) becomes true, and each remaining step of that batch quits.
     */
    private static AtomicInteger taskCounter = new AtomicInteger(0);
    /**
     * Latch of the newest batch, with one count per item; cancelAll drains and clears it so that a
     * waiting processItems wakes up.
     */
    private static CountDownLatch latch;
    /**
     * With a core size of 0 and an unbounded queue, ThreadPoolExecutor runs a single worker and
     * queues further tasks behind it; the idle worker exits after 2 seconds.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, 2,
            2L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());


    public static void cancelAll() {
        // The counter is bumped before the latch is released, so the woken thread already sees its
        // batch as stale and returns without calling back.
        taskCounter.incrementAndGet();
        if (latch != null) {
            while (latch.getCount() != 0) {
                latch.countDown();
            }
            latch = null;
        }
        CutoutHttpHelper.bumpRequestCounter();
    }

    public static boolean isStale(int generation) {
        return taskCounter.get() != generation;
    }

    public static int startCutout(final List<MediaItem> list, final Callback<Pair<Integer, ArrayList<MediaInfo>>> callback) {
        // The caller gets the generation back so it can later test results with isStale.
        final int generation = taskCounter.incrementAndGet();
        ThreadUtils.runInBackground(() -> processItems(list, generation, callback));
        return generation;
    }

    static void processItems(final List list, final int generation, final Callback callback) {
        final ArrayList<MediaInfo> infos = new ArrayList<>();
        for (int k = 0, len = list.size(); k < len; ++k) {
            MediaItem item = (MediaItem) list.get(k);
            // Timestamp, generation and item index in the name keep output paths distinct across
            // batches and across items.
            String cutoutPath = StoragePaths.getInstance().getImagesDir() + "cutout/" +TimeFormat.timestampMillis() + "_" + generation + "_" + k + ".png";
            MediaInfo info = new MediaInfo(item, cutoutPath);
            // An item whose fixed area is at least 4,000,000, such as 3000 by 2000 (6,000,000), is
            // shrunk to that area at its aspect, and its rotation is reset to 0.
            if (4000000 <= info.getFixedArea()) {
                IntSize cappedSize = GeometryUtils.sizeFromAreaAndAspect(4000000, info.fixedA());
                info.w = cappedSize.width;
                info.h = cappedSize.height;
                info.rotDegree = 0.0F;
            }
            infos.add(info);
        }
        // One count per item, and each successful cutOutImage counts down once; batchLatch keeps
        // this batch's latch even after cancelAll or a later batch replaces or clears the static
        // field.
        latch = new CountDownLatch(list.size());
        final CountDownLatch batchLatch = latch;
        // A one-element array lets the timeout lambda and CutoutResultCallback share one flag,
        // which is set once the HTTP step reports success.
        final boolean[] successFlags = {false};
        // When it fires, this only acts if the batch is still current and no success was reported;
        // it then cancels the batch and hands the caller null.
        Runnable timeoutGuard = () -> {
            if (!isStale(generation)) {
                if (!successFlags[0]) {
                    cancelAll();
                    callback.onCallback(null);
                }
            }
        };
        long timeout = 410065408L;
        ThreadUtils.postOnMainThreadDelayed(timeoutGuard, timeout);
        if (App.debug) {
            ToastRunnable debugToast = new ToastRunnable("联网抠图");
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.postOnMainThreadDelayed(debugToast, 0);
            } else {
                debugToast.run();
            }
        }
        CutoutResultCallback httpCallback = new CutoutResultCallback(generation, callback, infos, successFlags);
        CountDownLatch httpLatch = new CountDownLatch(1);
        String[] resultFiles = new String[infos.size()];
        final CutoutTask task = new CutoutTask(generation, httpCallback, httpLatch, infos, resultFiles);
        // The thread blocks until httpLatch is counted down; onResultFilesReceived, which takes a
        // latch and result array of this shape, fills the array by index and counts the latch down
        // on every path.
        CutoutHttpHelper.cutoutImages(infos, task);
        try {
            httpLatch.await();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        if (!isStale(generation)) {
            int index = 0;
            for (int count = infos.size(); index < count; ++index) {
                if (!isStale(generation)) {
                    MediaInfo info = infos.get(index);
                    String resultFile = resultFiles[index];
                    // Passes the same 4,000,000 value used above for the MediaInfo size cap.
                    Bitmap bitmap = BitmapUtil.decodeScaledFile(info.filePath, 4000000);
                    // A failed decode reports failure and cancels; the counter bump from cancelAll
                    // makes the remaining iterations and the final wait treat the batch as stale.
                    if (bitmap == null) {
                        if (!isStale(generation)) {
                            httpCallback.onCallback(false);
                        }
                        cancelAll();
                    } else {
                        Bitmap cutout = BitmapFactory.decodeFile(resultFile);
                        if (cutout != null) {
                            // alphaResult starts as an ARGB_8888 copy of the source at the same
                            // size; the paint and canvas are handed to cutOutImage, where the mask
                            // is applied to this copy.
                            Bitmap alphaResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            String imageLabel = String.format("第%d张图", index);
                            Canvas canvas = new Canvas(alphaResult);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, alphaResult.getWidth(), alphaResult.getHeight()), paint);
                            Logger.debugLog("CutoutHelper", "开始抠图  " + imageLabel);
                            // If the batch went stale during decoding, all three bitmaps are freed
                            // and this item is skipped.
                            if (isStale(generation)) {
                                BitmapUtil.recycleBitmap(cutout);
                                BitmapUtil.recycleBitmap(alphaResult);
                                BitmapUtil.recycleBitmap(bitmap);
                            } else {
                                Logger.debugLog("CutoutHelper", "边缘处理前");
                                FramebufferPool framebufferPool = new FramebufferPool();
                                framebufferPool.setCapacity(50 * 1024 * 1024);
                                EglCore eglCore = new EglCore();
                                int maskWidth = bitmap.getWidth();
                                int maskHeight = bitmap.getHeight();
                                // The pbuffer surface matches the source size, and its context is
                                // made current on this background thread so the refinement can run
                                // there.
                                EGLSurface eglSurface = eglCore.createPbufferSurface(maskWidth, maskHeight);
                                eglCore.makeCurrent(eglSurface);
                                // Edge refinement on the GPU; if it fails, the unrefined cutout is kept
                                SegmentationProcessor processor = null;
                                GlTexture sourceTex = null;
                                GlTexture maskTex = null;
                                Bitmap refined = null;
                                try {
                                    sourceTex = new GlTexture();
                                    maskTex = new GlTexture();
                                    // 8-bit RGBA textures.
                                    if (sourceTex.allocate(maskWidth, maskHeight, null, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE) && maskTex.allocate(cutout.getWidth(), cutout.getHeight(), null, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE)) {
                                        sourceTex.uploadBitmap(bitmap);
                                        maskTex.uploadBitmap(cutout);
                                        processor = new SegmentationProcessor();
                                        refined = processor.blend(framebufferPool, maskWidth, maskHeight, sourceTex, maskTex);
                                    }
                                } catch (Exception e1) {
                                    refined = null;
                                } finally {
                                    // Runs even after an exception: the GL objects are freed
                                    // before the context is released and the surface and EGL core
                                    // are destroyed.
                                    framebufferPool.clearPool();
                                    if (processor != null) {
                                        processor.release();
                                    }
                                    if (sourceTex != null) {
                                        sourceTex.destroy();
                                    }
                                    if (maskTex != null) {
                                        maskTex.destroy();
                                    }
                                    eglCore.releaseCurrent();
                                    eglCore.destroySurface(eglSurface);
                                    eglCore.release();
                                }
                                Logger.debugLog("CutoutHelper", "边缘处理后");
                                // The source is no longer needed because alphaResult holds a copy;
                                // when refinement succeeded, the raw mask is freed and replaced by
                                // the refined one.
                                BitmapUtil.recycleBitmap(bitmap);
                                if (refined != null) {
                                    BitmapUtil.recycleBitmap(cutout);
                                    cutout = refined;
                                }
                                if (isStale(generation)) {
                                    BitmapUtil.recycleBitmap(cutout);
                                    BitmapUtil.recycleBitmap(alphaResult);
                                } else {
                                    Bitmap finalCutout = cutout;
                                    // Copies the cutout into a final local so the lambda can capture
                                    // it; masking, cropping and writing then run on the executor.
                                    executor.execute(() -> cutOutImage(imageLabel, paint, canvas, finalCutout, alphaResult, info, httpCallback, batchLatch));
                                }
                            }
                        } else {
                            // Without a decodable mask, the output path falls back to the original
                            // file before the batch is failed and cancelled.
                            info.cutoutPath = info.filePath;
                            if (!isStale(generation)) {
                                httpCallback.onCallback(false);
                            }
                            cancelAll();
                        }
                    }
                }
            }
        }
        // The field is read once, so a concurrent cancelAll nulling it cannot affect the wait; a
        // null latch means a cancel already happened.
        CountDownLatch waitLatch = latch;
        if (waitLatch != null) {
            if (isStale(generation)) {
                return;
            }
            try {
                waitLatch.await();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
        if (isStale(generation)) {
            return;
        }
        Logger.debugLog("CutoutHelper", "处理完成");
        // Bumping the counter on success makes this generation stale, so the pending timeout guard
        // does nothing when it fires.
        taskCounter.incrementAndGet();
        if (callback != null) {
            callback.onCallback(Pair.create(generation, infos));
        }
    }

    // Matches each source image to the returned cutout file with the same file name
    static void onResultFilesReceived(int generation, Callback callback, CountDownLatch httpLatch, List list, String[] resultFiles, List files) {
        // Every failure path still counts httpLatch down, so processItems never stays blocked on
        // the HTTP step.
        if (files == null) {
            if (!isStale(generation)) {
                callback.onCallback(Boolean.FALSE);
            }
            cancelAll();
            httpLatch.countDown();
            return;
        }
        if (!isStale(generation)) {
            // Success is reported before matching, which disarms the timeout guard even if a name
            // later fails to match and the batch is cancelled.
            callback.onCallback(Boolean.TRUE);
        }
        // Matching uses the file name only: the first returned file with the same name wins, and
        // any item without a match fails the whole batch.
        for (int k = 0; k < list.size(); k++) {
            String name = FileUtils.getFileName(((MediaInfo) list.get(k)).filePath);
            boolean found = false;
            for (int n = 0; n < files.size(); n++) {
                if (FileUtils.getFileName((String) files.get(n)).equals(name)) {
                    resultFiles[k] = (String) files.get(n);
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (!isStale(generation)) {
                    callback.onCallback(Boolean.FALSE);
                }
                cancelAll();
                httpLatch.countDown();
                return;
            }
        }
        httpLatch.countDown();
    }

    static void cutOutImage(String imageLabel, Paint paint, Canvas canvas, Bitmap bitmap, Bitmap alphaResult, MediaInfo info, Callback httpCallback, CountDownLatch batchLatch) {
        Logger.debugLog("CutoutHelper", "开始处理图" + imageLabel);
        // DST_IN keeps the source pixels already drawn on the canvas, scaled by the mask's alpha,
        // so background areas become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, alphaResult.getWidth(), alphaResult.getHeight()), paint);
        BitmapUtil.recycleBitmap(bitmap);
        CropRect cropRect = new CropRect();
        // Converts from bitmap pixels to the item's fixed size; for example, fixedW 4000 over a
        // 2000-pixel-wide result gives 2, turning a crop x of 100 into 200 in CutInfo.
        float scale = (float) info.fixedW() / alphaResult.getWidth();
        Bitmap croppedResult = BitmapUtil.cropToOpaqueBounds(alphaResult, cropRect, true);
        // Failure here returns without counting the latch down; for a current batch, the cancelAll
        // inside handleCutoutResult drains the latch instead.
        if (croppedResult == null) {
            httpCallback.onCallback(false);
            return;
        }
        cropRect.scale(scale);
        info.setCutInfo(new CutInfo(cropRect.xInt(), cropRect.yInt(), cropRect.wInt(), cropRect.hInt()));
        BitmapUtil.writeBitmapToFile(croppedResult, info.cutoutPath);
        BitmapUtil.recycleBitmap(croppedResult);
        try {
            // Counts down this batch's own latch, never a newer batch's.
            batchLatch.countDown();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stale results are ignored. On failure, debug builds still deliver the generation and infos
     * while other builds get null, and either way the batch is cancelled; a success only sets the
     * flag that disarms the timeout guard.
     */
    static void handleCutoutResult(int generation, Callback callback, ArrayList list, boolean[] successFlags, Boolean success) {
        if (!isStale(generation)) {
            if (!success) {
                if (App.debug) {
                    callback.onCallback(Pair.create(generation, list));
                } else {
                    callback.onCallback(null);
                }
                cancelAll();
            } else {
                successFlags[0] = true;
            }
        }
    }
}
