/*
 * Inflates view_preivew_image for a parent and returns a holder for maskView, the PhotoView
 * photoView and the tabWatermark FrameLayout. The constructor takes a FrameLayout root but keeps
 * no reference to it, and there is no getRootView. The root can therefore be reached only through
 * parent after attachment or through the parents of the child fields.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

import uk.co.senab.photoview.PhotoView;

public final class ViewPreviewImageBinding {
    @NonNull
    public final View maskView;

    @NonNull
    public final PhotoView photoView;

    @NonNull
    public final FrameLayout tabWatermark;

    private ViewPreviewImageBinding(@NonNull FrameLayout rootView, @NonNull View maskView,
            @NonNull PhotoView photoView, @NonNull FrameLayout tabWatermark) {
        this.maskView = maskView;
        this.photoView = photoView;
        this.tabWatermark = tabWatermark;
    }

    @NonNull
    public static ViewPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_preivew_image, parent, false);
        // The root is added before the three lookups, so a later NullPointerException leaves it
        // attached.
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        missingId: {
            id = R.id.maskView;
            View maskView = root.findViewById(id);
            if (maskView == null) {
                break missingId;
            }

            id = R.id.photoView;
            PhotoView photoView = root.findViewById(id);
            if (photoView == null) {
                break missingId;
            }

            id = R.id.tabWatermark;
            FrameLayout tabWatermark = root.findViewById(id);
            if (tabWatermark == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all lookups succeed, and its result goes to the
            // constructor, which does not store it.
            return new ViewPreviewImageBinding((FrameLayout) root, maskView, photoView, tabWatermark);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
