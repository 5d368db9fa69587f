/*
 * Opens the event select screen and finishes the browse screen, so the browse screen is not left
 * beneath it.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.content.Intent;
import android.view.View;

class SettingOpenListener implements View.OnClickListener {

    final EventBrowseActivity activity;

    SettingOpenListener(EventBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EventSelectActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
