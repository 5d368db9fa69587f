package com.welnolix.background.remover.cutout;

import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Hands the cutout service's result files of one batch to CutoutHelper.onResultFilesReceived. An
 * answer that arrives after the batch was cancelled only releases the waiting thread: passing it
 * on would cancel whatever batch runs now.
 */
public final class CutoutTask implements Callback {
    public final int taskId;
    public final Callback callback;
    public final CountDownLatch latch;
    public final ArrayList<MediaInfo> mediaInfos;
    public final String[] resultFiles;

    public CutoutTask(int taskId, Callback callback, CountDownLatch latch, ArrayList<MediaInfo> mediaInfos, String[] resultFiles) {
        this.taskId = taskId;
        this.callback = callback;
        this.latch = latch;
        this.mediaInfos = mediaInfos;
        this.resultFiles = resultFiles;
    }

    @Override
    public final void onCallback(Object files) {
        // A stale answer only counts down the latch, so a waiting thread is not left blocked, and
        // the files are not passed on.
        if (CutoutHelper.isStale(taskId)) {
            latch.countDown();
            return;
        }
        // files is passed as a raw List; a value of any other type throws ClassCastException here.
        CutoutHelper.onResultFilesReceived(taskId, callback, latch, mediaInfos, resultFiles, (List) files);
    }
}
