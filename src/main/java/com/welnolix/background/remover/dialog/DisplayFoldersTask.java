/*
 * Runnable that carries a scan result to the dialog's displayFolders, so it can run at once or be
 * stored until later.
 */
package com.welnolix.background.remover.dialog;

import java.util.List;

public final class DisplayFoldersTask implements Runnable {
  public final AlbumPickerDialog dialog;
  public final List items;

  public DisplayFoldersTask(AlbumPickerDialog dialog, List items) {
    this.dialog = dialog;
    this.items = items;
  }

  @Override
  public final void run() {
    dialog.displayFolders(items);
  }
}
