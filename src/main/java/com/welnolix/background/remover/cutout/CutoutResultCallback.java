/*
 * Adapts the Boolean outcome of the HTTP cutout step to CutoutHelper.handleCutoutResult, passing
 * along the batch's generation, the caller's callback, the media infos and the shared success
 * flag; a non-Boolean argument fails the cast.
 */
package com.welnolix.background.remover.cutout;

import com.welnolix.background.remover.model.impl.Callback;

import java.util.ArrayList;

public final class CutoutResultCallback implements Callback {

    public final int taskId;
    public final Callback callback;
    public final ArrayList mediaInfos;
    public final boolean[] successFlags;

    public CutoutResultCallback(int taskId, Callback callback, ArrayList mediaInfos, boolean[] successFlags) {
        this.taskId = taskId;
        this.callback = callback;
        this.mediaInfos = mediaInfos;
        this.successFlags = successFlags;
    }

    @Override
    public final void onCallback(Object o) {
        Boolean success = (Boolean) o;
        CutoutHelper.handleCutoutResult(taskId, callback, mediaInfos, successFlags, success);
    }
}
