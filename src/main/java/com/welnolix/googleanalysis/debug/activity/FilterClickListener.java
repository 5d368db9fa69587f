/*
 * Opens the version filter dialog, which the activity builds in onCreate before attaching this
 * listener.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

class FilterClickListener implements View.OnClickListener {

    final EventSelectActivity activity;

    FilterClickListener(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterDialog.show();
    }
}
