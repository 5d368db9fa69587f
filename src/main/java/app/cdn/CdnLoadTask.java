/*
 * Runnable that CdnManager.initCdn starts on a new thread when a VersionListener is given; it
 * reads the saved version files into the manager and then reports success, with no info, even if
 * no file was found.
 */
package app.cdn;

import android.text.TextUtils;

class CdnLoadTask implements Runnable {
    final CdnManager manager;
    final VersionListener listener;

    CdnLoadTask(CdnManager manager, VersionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void run() {
        if (!TextUtils.isEmpty(manager.selfName)) {
            manager.selfVersion = manager.loadVersionFile("saved_self_v.json");
        }
        if (!TextUtils.isEmpty(manager.otherName)) {
            manager.otherVersion = manager.loadVersionFile("saved_other_v.json");
        }
        if (listener != null) {
            listener.onVersionLoaded(true, null);
        }
    }
}
