/*
 * Inflates dialog_input_color with no parent and returns a holder for the etCode EditText and the
 * tvCancel and tvConfirm texts, rooted at a ConstraintLayout. inflate checks four child IDs one
 * after another. At the first gap it throws a NullPointerException carrying the missing ID's
 * resource name.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;

public final class DialogInputColorBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText etCode;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvConfirm;

    /**
     * rootView2 and tvTitle are accepted but not kept; rootView2 is the same object as rootView,
     * which inflate passes a second time.
     */
    private DialogInputColorBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etCode,
            @NonNull ConstraintLayout rootView2, @NonNull TextView tvCancel,
            @NonNull TextView tvConfirm, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.etCode = etCode;
        this.tvCancel = tvCancel;
        this.tvConfirm = tvConfirm;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogInputColorBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_input_color, null, false);
        int id;
        missingId: {
            id = R.id.etCode;
            EditText etCode = root.findViewById(id);
            if (etCode == null) {
                break missingId;
            }

            // The root itself is cast and passed as the constructor's second ConstraintLayout
            // argument, so there is no lookup for it and it can never trigger the missing-ID path.
            ConstraintLayout clColor = (ConstraintLayout) root;

            id = R.id.tvCancel;
            TextView tvCancel = root.findViewById(id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvConfirm;
            TextView tvConfirm = root.findViewById(id);
            if (tvConfirm == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = root.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new DialogInputColorBinding((ConstraintLayout) root, etCode, clColor, tvCancel,
                    tvConfirm, tvTitle);
        }
        // Here id holds the last value assigned before the break; for example, it is
        // R.id.tvConfirm when tvCancel was found but tvConfirm was not.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
