/*
 * Dialog base whose show and dismiss do nothing when the dialog is already in that state or its
 * Activity is finishing or destroyed, and which swallows any Throwable those calls raise.
 */
package com.welnolix.background.remover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    private Context context;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Returns an empty string when there is no context, and the formatted resource string
     * otherwise.
     */
    protected String getStringOrEmpty(int id, Object... args) {
        if (getContext() == null) {
            return "";
        }
        return getContext().getString(id, args);
    }

    @Override
    public void dismiss() {
        try {
            if (!isShowing()) {
                return;
            }
            // Only an Activity context is checked; any other context goes straight to the platform
            // call.
            if (context instanceof Activity) {
                Activity activity = (Activity) this.context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.dismiss();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.show();
        } catch (Throwable ignore) {

        }
    }

}
