/*
 * Inflates the dialog_eraser_ask layout with no parent and returns typed references to its two
 * text buttons and its root FrameLayout. inflate looks up four required IDs in a fixed order. At
 * the first ID that is not found, it throws a NullPointerException naming that ID, so the holder
 * is built only after all four are found.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class DialogEraserAskBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    /**
     * Receives all four looked-up TextViews but keeps only the two buttons; tvText and tvTitle
     * must exist for inflate to succeed, yet they are not stored.
     */
    private DialogEraserAskBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
            @NonNull TextView btnConfirm, @NonNull TextView tvText, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogEraserAskBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater builds no LayoutParams from the root element's layout
        // attributes, so those attributes are not applied at this point.
        View root = inflater.inflate(R.layout.dialog_eraser_ask, null, false);
        int id;
        // Each failed lookup breaks out of this labeled block and skips the return, leaving id set
        // to the ID that was missing.
        missingId: {
            id = R.id.btnCancel;
            TextView btnCancel = root.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            TextView btnConfirm = root.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView tvText = root.findViewById(id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = root.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new DialogEraserAskBinding((FrameLayout) root, btnCancel, btnConfirm, tvText,
                    tvTitle);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
