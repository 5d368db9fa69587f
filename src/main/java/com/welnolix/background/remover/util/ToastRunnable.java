/*
 * Runnable that shows its text in the single toast shared through UiUtils.toast. It creates the
 * toast on first use, or otherwise cancels the one on screen so that the new text replaces it.
 */
package com.welnolix.background.remover.util;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final String text;

    public ToastRunnable(String str) {
        this.text = str;
    }

    @Override
    public final void run() {
        Toast toast = UiUtils.toast;
        if (toast == null) {
            toast = UiUtils.createToast();
            UiUtils.toast = toast;
        } else {
            toast.cancel();
        }
        UiUtils.toast.setDuration(Toast.LENGTH_SHORT);
        UiUtils.toast.setText(this.text);
        UiUtils.toast.show();
    }
}
