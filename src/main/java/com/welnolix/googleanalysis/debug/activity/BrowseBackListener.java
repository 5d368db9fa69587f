/*
 * Click handler that makes a tap act like pressing back in the event browse activity.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

class BrowseBackListener implements View.OnClickListener {

    final EventBrowseActivity activity;

    BrowseBackListener(EventBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
