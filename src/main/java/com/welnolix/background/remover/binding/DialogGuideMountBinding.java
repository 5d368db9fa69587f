/*
 * Inflates dialog_guide_mount without a parent and checks for six required child views. Only the
 * close image, the download text and the root FrameLayout are exposed. The lookups run in a fixed
 * order inside a labeled block, and the first absent ID ends the checks; its resource name goes
 * into a NullPointerException. Callers therefore get either a fully checked holder or an
 * exception.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class DialogGuideMountBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView btnDownload;

    /**
     * The banner, the logo and the two LinearLayout arguments are checked by inflate but dropped
     * here; only btnClose and btnDownload become fields.
     */
    private DialogGuideMountBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
            @NonNull TextView btnDownload, @NonNull ImageView ivBanner, @NonNull ImageView ivLogo,
            @NonNull LinearLayout llTextBar, @NonNull LinearLayout llTitle) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnDownload = btnDownload;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogGuideMountBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflater creates no LayoutParams from the root element's layout
        // attributes, so those attributes are not applied yet.
        View root = inflater.inflate(R.layout.dialog_guide_mount, null, false);
        int id;
        missingId: {
            id = R.id.btnClose;
            ImageView btnClose = root.findViewById(id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btnDownload;
            TextView btnDownload = root.findViewById(id);
            if (btnDownload == null) {
                break missingId;
            }

            id = R.id.ivBanner;
            ImageView ivBanner = root.findViewById(id);
            if (ivBanner == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView ivLogo = root.findViewById(id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.llTextBar;
            LinearLayout llTextBar = root.findViewById(id);
            if (llTextBar == null) {
                break missingId;
            }

            id = R.id.llTitle;
            LinearLayout llTitle = root.findViewById(id);
            if (llTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a FrameLayout or a subclass of it;
            // any other type fails with a ClassCastException, and that happens only after all six
            // lookups succeed.
            return new DialogGuideMountBinding((FrameLayout) root, btnClose, btnDownload, ivBanner,
                    ivLogo, llTextBar, llTitle);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
