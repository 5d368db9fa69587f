/*
 * Reacts to the end of a download started by BgResPanel.startDownload. On success or failure it
 * posts work to the main thread that stores the final state on the item and redraws its row with
 * payload 4. Progress and other states are ignored.
 */
package com.welnolix.background.remover.widget;

import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.download.DownloadHelper;
import com.welnolix.background.remover.download.DownloadState;

class BgDownloadCallback implements DownloadHelper.DownloadCallback {
    final BgResPanel owner;
    final int position;
    final BgResSource source;

    BgDownloadCallback(BgResPanel bgResPanel, int i, BgResSource bgResSource) {
        owner = bgResPanel;
        position = i;
        source = bgResSource;
    }

    @Override
    public void onStateChanged(String key, long current, long total, DownloadState state) {
        if (state == DownloadState.SUCCESS) {
            int position = this.position;
            BgResSource item = this.source;
            // If the row is still selected when the download succeeds, the listener receives the
            // source before the item's stored state is updated.
            ThreadUtils.postOnMainThreadDelayed(() -> {
                if (position == owner.adapter.getSelectedPosition()) {
                    if (owner.listener != null) {
                        owner.listener.onSourceChanged(item);
                    }
                }
                item.updateDownloadState(state);
                owner.adapter.notifyItemChanged(position, 4);
            }, 0L);
        } else if (state == DownloadState.FAIL) {
            BgResSource item = this.source;
            int position = this.position;
            ThreadUtils.postOnMainThreadDelayed(() -> {
                item.updateDownloadState(state);
                owner.adapter.notifyItemChanged(position, 4);
                // A failed download whose row is still selected moves the selection back to the
                // adapter's last matched position.
                if (position == owner.adapter.getSelectedPosition()) {
                    owner.adapter.selectPosition(owner.adapter.getLastMatchedPosition());
                }
            }, 0L);
        }

    }
}
