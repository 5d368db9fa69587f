/*
 * Download listener for the main config file: when the download succeeds it makes SourceManager
 * re-read the config from disk, replacing the cached value, and passes the result to the stored
 * callback.
 */
package com.welnolix.background.remover.service;

import com.welnolix.background.remover.download.DownloadHelper;
import com.welnolix.background.remover.download.DownloadState;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.util.Logger;

class ConfigDownloadListener implements DownloadHelper.DownloadCallback {
    final SourceManager sourceManager;
    final Callback callback;

    ConfigDownloadListener(SourceManager sourceManager, Callback callback) {
        this.sourceManager = sourceManager;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(String tag, long finished, long total, DownloadState state) {
        if (state == DownloadState.SUCCESS) {
            Logger.debugLog("SourceManager", "getConfig   下载成功");
            this.sourceManager.fetchConfig(this.callback, true);
        } else if (state == DownloadState.FAIL) {
            Logger.debugLog("SourceManager", "getConfig   下载失败");
        }
    }
}
