/*
 * Handles taps on photos: files that no longer exist are ignored, single mode confirms one usable
 * item at once, and multi mode toggles the item in or out of the selection, capped at nine.
 */
package com.welnolix.background.remover.dialog;

import com.welnolix.background.remover.adapter.base.DefaultClickFilter;
import com.welnolix.background.remover.adapter.base.ItemClickListener;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.model.Media.MediaItem;

import java.util.ArrayList;

class MediaItemClickListener implements ItemClickListener {

    final AlbumPickerDialog dialog;

    MediaItemClickListener(AlbumPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(Object data, int position) {
        MediaItem media = (MediaItem) data;
        if (!media.isExist()) {
            return;
        }
        if (dialog.singleMode) {
            // Unusable items and taps refused by isClickAllowed are dropped silently, and nothing
            // is added to the selection in this mode.
            if (media.canUse() && UiUtils.isClickAllowed()) {
                if (dialog.listener != null) {
                    ArrayList<MediaItem> list = new ArrayList<>(1);
                    list.add(media);
                    dialog.listener.onConfirm(dialog, list);
                }
            }
        } else {
            if (dialog.isLoadingVisible()) {//正在处理选中项
                return;
            }
            //多选
            if (dialog.mediaAdapter.indexOfItem(media) >= 0) {
                //删除
                dialog.mediaAdapter.removeItem(media);
            } else {
                // Cap: once nine are selected, a new item is ignored without feedback.
                if (dialog.mediaAdapter.getSelectedCount() >= 9) {
                    return;
                }
                //选中
                dialog.mediaAdapter.addItem(media, position);
            }
            // Keeps the confirm button visible exactly while something is selected.
            dialog.updateConfirmButton();
        }
    }

    @Override
    public boolean interceptClick(int i, Object obj) {
        return DefaultClickFilter.accept(this, i, obj);
    }
}
