/*
 * Inflates item_bg_tab against a parent, attaches it if asked, and exposes the tvTitle text and
 * the vSelect view from the ConstraintLayout root.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;

public final class ItemBgTabBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vSelect;

    private ItemBgTabBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvTitle,
            @NonNull View vSelect) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.vSelect = vSelect;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ItemBgTabBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot set to false lets the inflater build LayoutParams that
        // suit the parent's type, while attachment is left to the attachToParent check below.
        View root = inflater.inflate(R.layout.item_bg_tab, parent, false);
        if (attachToParent) {
            // The view is added before the lookups, so if a required ID turns out to be missing,
            // the exception is thrown with root already inside parent.
            parent.addView(root);
        }
        int id;
        missingId: {
            id = R.id.tvTitle;
            TextView tvTitle = root.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.vSelect;
            View vSelect = root.findViewById(id);
            if (vSelect == null) {
                break missingId;
            }

            return new ItemBgTabBinding((ConstraintLayout) root, tvTitle, vSelect);
        }
        // id is R.id.tvTitle or R.id.vSelect, whichever lookup came back null first.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
