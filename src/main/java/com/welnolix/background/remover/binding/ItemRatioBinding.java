/*
 * Inflates item_ratio for a given parent and exposes the clickArea LinearLayout, the ivRatio image
 * and the tvRatio text over a FrameLayout root. The three IDs are checked in order, and the first
 * absent one is named in a NullPointerException. When attachment to the parent is requested, it
 * happens before those checks.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class ItemRatioBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout clickArea;

    @NonNull
    public final ImageView ivRatio;

    @NonNull
    public final TextView tvRatio;

    private ItemRatioBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout clickArea,
            @NonNull ImageView ivRatio, @NonNull TextView tvRatio) {
        this.rootView = rootView;
        this.clickArea = clickArea;
        this.ivRatio = ivRatio;
        this.tvRatio = tvRatio;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ItemRatioBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies the LayoutParams type for the root's layout attributes; because
        // attachToRoot is false, the inflater returns the layout root itself rather than parent.
        View root = inflater.inflate(R.layout.item_ratio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        missingId: {
            id = R.id.clickArea;
            LinearLayout clickArea = root.findViewById(id);
            if (clickArea == null) {
                break missingId;
            }

            id = R.id.ivRatio;
            ImageView ivRatio = root.findViewById(id);
            if (ivRatio == null) {
                break missingId;
            }

            id = R.id.tvRatio;
            TextView tvRatio = root.findViewById(id);
            if (tvRatio == null) {
                break missingId;
            }

            // findViewById also matches the root view itself, so an ID placed on the root element
            // would satisfy a lookup; the cast then requires the root to be a FrameLayout.
            return new ItemRatioBinding((FrameLayout) root, clickArea, ivRatio, tvRatio);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
