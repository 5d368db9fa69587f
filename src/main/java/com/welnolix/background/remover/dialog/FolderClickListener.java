/*
 * Handles taps on a folder tab: marks the tab selected, loads that folder's media into the photo
 * grid and scrolls the tab row to the tapped position.
 */
package com.welnolix.background.remover.dialog;

import com.welnolix.background.remover.adapter.base.DefaultClickFilter;
import com.welnolix.background.remover.adapter.base.ItemClickListener;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.model.Media.MediaFolder;

class FolderClickListener implements ItemClickListener {
    final AlbumPickerDialog dialog;

    FolderClickListener(AlbumPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(Object object, int position) {
        MediaFolder item = (MediaFolder) object;
        dialog.folderAdapter.selectPosition(position);
        // Passes false because the tab was already selected by position on the line above.
        AlbumPickerDialog.applyFolder(dialog, item, false);
        UiUtils.scrollToPosition(dialog.binding.rvFolders, position, true);
    }

    @Override
    public boolean interceptClick(int i, Object obj) {
        // DefaultClickFilter decides whether the click goes through.
        return DefaultClickFilter.accept(this, i, obj);
    }
}
