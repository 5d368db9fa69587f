/*
 * Inflates item_result_image with no parent and returns a holder over five required views:
 * ivPreview, the RoundedImageView ivShow, ivShowBg, ivWatermark and the tabShow ConstraintLayout.
 * The holder keeps no reference to the root and has no getRootView, so the hierarchy is reached
 * through these fields. Each ID is looked up in order, and the first missing one ends inflation
 * with a NullPointerException naming it.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ItemResultImageBinding {
    @NonNull
    public final ImageView ivPreview;

    @NonNull
    public final RoundedImageView ivShow;

    @NonNull
    public final View ivShowBg;

    @NonNull
    public final ImageView ivWatermark;

    @NonNull
    public final ConstraintLayout tabShow;

    /**
     * The root ConstraintLayout is taken as an argument but not stored.
     */
    private ItemResultImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivPreview, @NonNull RoundedImageView ivShow,
            @NonNull View ivShowBg, @NonNull ImageView ivWatermark,
            @NonNull ConstraintLayout tabShow) {
        this.ivPreview = ivPreview;
        this.ivShow = ivShow;
        this.ivShowBg = ivShowBg;
        this.ivWatermark = ivWatermark;
        this.tabShow = tabShow;
    }

    @NonNull
    public static ItemResultImageBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.item_result_image, null, false);
        int id;
        missingId: {
            id = R.id.ivPreview;
            ImageView ivPreview = root.findViewById(id);
            if (ivPreview == null) {
                break missingId;
            }

            id = R.id.ivShow;
            // findViewById is generic, so assigning its result to RoundedImageView inserts a cast;
            // a view of another class under R.id.ivShow throws a ClassCastException here instead
            // of yielding null.
            RoundedImageView ivShow = root.findViewById(id);
            if (ivShow == null) {
                break missingId;
            }

            id = R.id.ivShowBg;
            View ivShowBg = root.findViewById(id);
            if (ivShowBg == null) {
                break missingId;
            }

            id = R.id.ivWatermark;
            ImageView ivWatermark = root.findViewById(id);
            if (ivWatermark == null) {
                break missingId;
            }

            id = R.id.tabShow;
            ConstraintLayout tabShow = root.findViewById(id);
            if (tabShow == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a ConstraintLayout, and it is checked only
            // after all five lookups succeed.
            return new ItemResultImageBinding((ConstraintLayout) root, ivPreview, ivShow, ivShowBg,
                    ivWatermark, tabShow);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
