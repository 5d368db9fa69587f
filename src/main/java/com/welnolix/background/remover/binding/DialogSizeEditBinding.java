/*
 * Inflates dialog_size_edit without a parent and returns a holder that exposes etH, etW, the
 * ivClose image and the tvLimitTip and tvOk texts on a FrameLayout root. inflate checks seven
 * child IDs in a fixed order inside a labeled block, and it takes the root itself as rootView2
 * without a lookup. The first absent ID leaves the block and is reported by its resource name in a
 * NullPointerException. All checks finish before the constructor runs, so a returned holder never
 * has a null field.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;

public final class DialogSizeEditBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final EditText etH;

    @NonNull
    public final EditText etW;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvLimitTip;

    @NonNull
    public final TextView tvOk;

    /**
     * clTop, llEt, mainContainer and rootView2 are required by inflate but not stored; rootView2
     * is the root passed a second time.
     */
    private DialogSizeEditBinding(@NonNull FrameLayout rootView,
            @NonNull ConstraintLayout clTop, @NonNull EditText etH, @NonNull EditText etW,
            @NonNull ImageView ivClose, @NonNull LinearLayout llEt,
            @NonNull RelativeLayout mainContainer, @NonNull FrameLayout rootView2,
            @NonNull TextView tvLimitTip, @NonNull TextView tvOk) {
        this.rootView = rootView;
        this.etH = etH;
        this.etW = etW;
        this.ivClose = ivClose;
        this.tvLimitTip = tvLimitTip;
        this.tvOk = tvOk;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogSizeEditBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_size_edit, null, false);
        int id;
        missingId: {
            id = R.id.clTop;
            ConstraintLayout clTop = root.findViewById(id);
            if (clTop == null) {
                break missingId;
            }

            id = R.id.etH;
            EditText etH = root.findViewById(id);
            if (etH == null) {
                break missingId;
            }

            id = R.id.etW;
            EditText etW = root.findViewById(id);
            if (etW == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = root.findViewById(id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.llEt;
            LinearLayout llEt = root.findViewById(id);
            if (llEt == null) {
                break missingId;
            }

            id = R.id.mainContainer;
            RelativeLayout mainContainer = root.findViewById(id);
            if (mainContainer == null) {
                break missingId;
            }

            // This cast comes after six lookups, so a root that is not a FrameLayout fails with a
            // ClassCastException only when all of those views were found.
            FrameLayout rootView2 = (FrameLayout) root;

            id = R.id.tvLimitTip;
            TextView tvLimitTip = root.findViewById(id);
            if (tvLimitTip == null) {
                break missingId;
            }

            id = R.id.tvOk;
            TextView tvOk = root.findViewById(id);
            if (tvOk == null) {
                break missingId;
            }

            return new DialogSizeEditBinding((FrameLayout) root, clTop, etH, etW, ivClose, llEt,
                    mainContainer, rootView2, tvLimitTip, tvOk);
        }
        // For example, if clTop through mainContainer are found but tvLimitTip is not, id is
        // R.id.tvLimitTip here, and that name is what the exception reports.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
