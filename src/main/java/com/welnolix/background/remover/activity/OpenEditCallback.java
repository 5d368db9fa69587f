/*
 * Opens the edit screen for a project. It starts EditActivity from the eraser activity with the
 * project's id under "project_id" and "cutoutOri" set to false.
 */
package com.welnolix.background.remover.activity;

import android.content.Intent;

import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.project.ProjectModel;

class OpenEditCallback implements ICallback {
    final EraserActivity activity;
    final ProjectModel model;

    OpenEditCallback(final EraserActivity activity, final ProjectModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onCallback() {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("project_id", model.getProjectId());
        intent.putExtra("cutoutOri", false);
        activity.startActivity(intent);
    }
}
