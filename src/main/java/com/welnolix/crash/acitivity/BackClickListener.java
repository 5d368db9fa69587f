/*
 * Closes the crash browser by finishing its activity when the back view is clicked.
 */
package com.welnolix.crash.acitivity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final CrashBrowseActivity activity;

    BackClickListener(CrashBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
