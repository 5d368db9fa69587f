/*
 * Listens to a board export run. Each exported bitmap is written to its board's result path and
 * then recycled. A failed board stops the run and marks the shared flag. When the run finishes,
 * the success callback runs only if no board failed. The progress dialog then closes and a short
 * sequence of follow-up dialogs is shown.
 */
package com.welnolix.background.remover.activity;

import android.graphics.Bitmap;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.dialog.AutoDismissDialog;
import com.welnolix.background.remover.dialog.SaveProgressDialog;
import com.welnolix.background.remover.dialog.ProDialog;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.widget.export.BoardRenderer;

class ExportCallback implements BoardRenderer.ExportListener{
    final EditActivity activity;
    /**
     * Shared one-element flag. Index 0 turns true once any board fails, and the finish step reads
     * it to skip the success callback.
     */
    final boolean[] flags;
    final SaveProgressDialog dialog;
    final ICallback callback;

    ExportCallback(final EditActivity activity, final boolean[] flags, final SaveProgressDialog dialog, final ICallback callback) {
        this.activity = activity;
        this.flags = flags;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onExportFinished() {
        // The finish work is posted to the main thread with no delay rather than run on the
        // calling thread.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            if (!flags[0]) {
                callback.onCallback();
            }
            dialog.dismiss();
            new AutoDismissDialog(activity).show();
            // One second after the auto-dismiss dialog, the rating prompt and then the pro dialog
            // appear.
            ThreadUtils.postOnMainThreadDelayed(() -> {
                AppUtils.isSupported();
                EditActivity.promptRating(activity);
                new ProDialog(activity).show();
            }, 1000L);
        }, 0L);
    }


    @Override
    public void onBoardExported(int index, int counter, Bitmap bitmap) {
        // The path is read before the null check, so index must name an existing board even when
        // the export failed.
        String path = activity.project.boards.get(index).getExportResultPath();
        if(bitmap == null){
            activity.showMessage(R.string.error);
            flags[0] = true;
            activity.drawBoardController.cancel();
            // The dialog is dismissed through runOnUiThread because this callback is not assumed
            // to be on the main thread.
            activity.runOnUiThread(dialog::dismiss);
        } else {
            // The bitmap is recycled right after writing to free each board's pixels before the
            // next one. It must not be used after this.
            BitmapUtil.writeBitmapToFile(bitmap, path);
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onExportCancelled() {
        activity.runOnUiThread(dialog::dismiss);
    }
}
