/*
 * Inflates dialog_project_save_progress without a parent and wraps its root LinearLayout together
 * with the single required ImageView, ivProcess.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class DialogProjectSaveProgressBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivProcess;

    private DialogProjectSaveProgressBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivProcess) {
        this.rootView = rootView;
        this.ivProcess = ivProcess;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogProjectSaveProgressBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_project_save_progress, null, false);
        // With only one required view, the check is a plain if rather than a labeled block. A
        // missing ivProcess throws a NullPointerException whose message carries the name that
        // getResourceName returns in package:type/entry form.
        int id = R.id.ivProcess;
        ImageView ivProcess = root.findViewById(id);
        if (ivProcess == null) {
            String missingId = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new DialogProjectSaveProgressBinding((LinearLayout) root, ivProcess);
    }
}
