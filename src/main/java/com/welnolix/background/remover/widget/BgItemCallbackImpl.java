/*
 * Handles taps in the background list. The tapped item is selected and scrolled into view. A
 * failed item then starts its download, a downloaded one is passed to the panel's listener, and
 * any other state only changes the selection.
 */
package com.welnolix.background.remover.widget;

import com.welnolix.background.remover.adapter.base.ItemClickListener;
import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.download.DownloadState;

class BgItemCallbackImpl implements ItemClickListener {
    final BgResPanel owner;

    BgItemCallbackImpl(BgResPanel bgResPanel) {
        owner = bgResPanel;
    }

    @Override
    public boolean interceptClick(int position, Object target) {
        return true;
    }

    @Override
    public void onItemClick(Object data, int position) {
        BgResSource item = (BgResSource) data;
        if (item != null) {
            // updateDownloadState() runs before getDownloadState() is read below, so the branch
            // uses the state it leaves behind.
            item.updateDownloadState();
            owner.adapter.selectPosition(position);
            owner.scrollToSelected(true);
            if (item.getDownloadState() == DownloadState.FAIL) {
                BgResPanel.startDownload(owner, item, position);
                owner.adapter.notifyItemChanged(position, 4);
            } else if (item.getDownloadState() == DownloadState.SUCCESS) {
                if (owner.listener != null) {
                    owner.listener.onSourceChanged(item);
                }
            }
        }
    }
}
