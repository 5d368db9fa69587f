/*
 * Flips the float-window switch. It stores the new state in the record store, then updates the
 * view's selection and both switch colors. DebugSwitchListener also clicks it to keep the two
 * switches in step.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

import app.analytics.debug.RecordManager;

class NewestSwitchListener implements View.OnClickListener {

    final EventSelectActivity activity;

    NewestSwitchListener(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // record switch
        boolean enabled = !activity.newestEventSwitch.isSelected();
        RecordManager.getInstance().setFloatWindowEnabled(enabled);

        activity.newestEventSwitch.setSelected(enabled);
        activity.updateSwitchColors();
    }
}
