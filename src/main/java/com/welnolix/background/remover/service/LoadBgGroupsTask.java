/*
 * Runnable that binds a SourceManager, a JSON file name and a callback, so background groups can
 * be loaded either right away or from a download listener once the download ends.
 */
package com.welnolix.background.remover.service;

import com.welnolix.background.remover.model.impl.Callback;

public final class LoadBgGroupsTask implements Runnable {
    public final SourceManager sourceManager;
    public final String filePath;
    public final Callback callback;

    public LoadBgGroupsTask(SourceManager sourceManager, String filePath, Callback callback) {
        this.sourceManager = sourceManager;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public final void run() {
        sourceManager.loadBgGroups(filePath, callback);
    }
}
