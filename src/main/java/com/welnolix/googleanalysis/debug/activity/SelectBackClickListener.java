/*
 * Makes a click act like the back key on the event select screen.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

class SelectBackClickListener implements View.OnClickListener {

    final EventSelectActivity activity;

    SelectBackClickListener(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
