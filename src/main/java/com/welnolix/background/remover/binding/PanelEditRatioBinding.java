/*
 * Inflates panel_edit_ratio for a parent, attaches it when asked, and wraps the FrameLayout root
 * together with its single required RecyclerView, rvRatios.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;

public final class PanelEditRatioBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView rvRatios;

    private PanelEditRatioBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView rvRatios) {
        this.rootView = rootView;
        this.rvRatios = rvRatios;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PanelEditRatioBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, the inflater returns the layout root with LayoutParams
        // derived from parent, and adding it is left to the attachToParent check.
        View root = inflater.inflate(R.layout.panel_edit_ratio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        missingId: {
            id = R.id.rvRatios;
            RecyclerView rvRatios = root.findViewById(id);
            if (rvRatios == null) {
                break missingId;
            }

            return new PanelEditRatioBinding((FrameLayout) root, rvRatios);
        }
        // Only a missing rvRatios reaches this point, so the message always names rvRatios.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
