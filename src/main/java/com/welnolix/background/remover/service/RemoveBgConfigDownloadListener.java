/*
 * Download listener for the remove-background config: on success it forces SourceManager to
 * re-read that file from disk, replacing any cached value, and passes the result to the stored
 * callback.
 */
package com.welnolix.background.remover.service;

import com.welnolix.background.remover.download.DownloadHelper;
import com.welnolix.background.remover.download.DownloadState;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.util.Logger;

class RemoveBgConfigDownloadListener implements DownloadHelper.DownloadCallback {
    final SourceManager sourceManager;
    final Callback callback;

    RemoveBgConfigDownloadListener(SourceManager sourceManager, Callback callback) {
        this.sourceManager = sourceManager;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(String tag, long finished, long total, DownloadState state) {
        // Only SUCCESS and FAIL are handled. A failure just logs, leaving the local file or asset
        // copy read earlier in place.
        if (state == DownloadState.SUCCESS) {
            Logger.debugLog("SourceManager", "getConfig   下载成功");
            this.sourceManager.fetchRemoveBgConfig(this.callback, true);
        } else if (state == DownloadState.FAIL) {
            Logger.debugLog("SourceManager", "getConfig   下载失败");
        }
    }
}
