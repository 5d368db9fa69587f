/*
 * Whenever the list's scroll state changes, including when scrolling stops, reports to
 * BgResPanel's listener the group that holds the first visible item. The index comes from
 * findGroupIndex, and nothing is done for individual scroll steps.
 */
package com.welnolix.background.remover.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class GroupScrollListener extends RecyclerView.OnScrollListener {
    final BgResPanel owner;

    GroupScrollListener(BgResPanel bgResPanel) {
        super();
        owner = bgResPanel;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager is queried for the first visible position; other layout
        // managers are ignored.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (owner.listener != null) {
            owner.listener.onGroupChanged(BgResPanel.findGroupIndex(owner, firstVisiblePosition));
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }
}
