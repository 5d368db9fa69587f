/*
 * Inflates panel_edit_eraser for a parent and builds a holder for its four LinearLayout buttons,
 * four SeekBars and the settingView ConstraintLayout on a ConstraintLayout root. inflate attaches
 * the root first if asked, then checks fifteen IDs in a fixed order inside a labeled block. The
 * first ID not found breaks out with id still set, and its resource name goes into a
 * NullPointerException. The constructor is called only when every lookup succeeds, and it stores
 * ten of the sixteen references it receives.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;

public final class PanelEditEraserBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout btnAi;

    @NonNull
    public final LinearLayout btnEraser;

    @NonNull
    public final LinearLayout btnRestore;

    @NonNull
    public final LinearLayout btnReverse;

    @NonNull
    public final SeekBar sbBlur;

    @NonNull
    public final SeekBar sbOpacity;

    @NonNull
    public final SeekBar sbPoint;

    @NonNull
    public final SeekBar sbSize;

    @NonNull
    public final ConstraintLayout settingView;

    /**
     * divider and the five ll containers are checked for presence by inflate but are not kept as
     * fields.
     */
    private PanelEditEraserBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout btnAi, @NonNull LinearLayout btnEraser,
            @NonNull LinearLayout btnRestore, @NonNull LinearLayout btnReverse,
            @NonNull View divider, @NonNull LinearLayout llBlur,
            @NonNull LinearLayout llManual, @NonNull LinearLayout llOpacity,
            @NonNull LinearLayout llPoint, @NonNull LinearLayout llSize,
            @NonNull SeekBar sbBlur, @NonNull SeekBar sbOpacity, @NonNull SeekBar sbPoint,
            @NonNull SeekBar sbSize, @NonNull ConstraintLayout settingView) {
        this.rootView = rootView;
        this.btnAi = btnAi;
        this.btnEraser = btnEraser;
        this.btnRestore = btnRestore;
        this.btnReverse = btnReverse;
        this.sbBlur = sbBlur;
        this.sbOpacity = sbOpacity;
        this.sbPoint = sbPoint;
        this.sbSize = sbSize;
        this.settingView = settingView;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PanelEditEraserBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, inflate returns the panel root itself, with LayoutParams
        // derived for parent.
        View root = inflater.inflate(R.layout.panel_edit_eraser, parent, false);
        if (attachToParent) {
            // Attachment happens before any lookup, so a missing ID still throws after root has
            // joined parent.
            parent.addView(root);
        }
        int id;
        missingId: {
            id = R.id.btnAi;
            LinearLayout btnAi = root.findViewById(id);
            if (btnAi == null) {
                break missingId;
            }

            id = R.id.btnEraser;
            LinearLayout btnEraser = root.findViewById(id);
            if (btnEraser == null) {
                break missingId;
            }

            id = R.id.btnRestore;
            LinearLayout btnRestore = root.findViewById(id);
            if (btnRestore == null) {
                break missingId;
            }

            id = R.id.btnReverse;
            LinearLayout btnReverse = root.findViewById(id);
            if (btnReverse == null) {
                break missingId;
            }

            // divider is fetched as a plain View, so a view of any class under that ID passes the
            // check.
            id = R.id.divider;
            View divider = root.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.llBlur;
            LinearLayout llBlur = root.findViewById(id);
            if (llBlur == null) {
                break missingId;
            }

            id = R.id.llManual;
            LinearLayout llManual = root.findViewById(id);
            if (llManual == null) {
                break missingId;
            }

            id = R.id.llOpacity;
            LinearLayout llOpacity = root.findViewById(id);
            if (llOpacity == null) {
                break missingId;
            }

            id = R.id.llPoint;
            LinearLayout llPoint = root.findViewById(id);
            if (llPoint == null) {
                break missingId;
            }

            id = R.id.llSize;
            LinearLayout llSize = root.findViewById(id);
            if (llSize == null) {
                break missingId;
            }

            // The SeekBar lookups come after the container lookups; for example, if llSize is
            // missing, no SeekBar is looked up and the message names llSize.
            id = R.id.sbBlur;
            SeekBar sbBlur = root.findViewById(id);
            if (sbBlur == null) {
                break missingId;
            }

            id = R.id.sbOpacity;
            SeekBar sbOpacity = root.findViewById(id);
            if (sbOpacity == null) {
                break missingId;
            }

            id = R.id.sbPoint;
            SeekBar sbPoint = root.findViewById(id);
            if (sbPoint == null) {
                break missingId;
            }

            id = R.id.sbSize;
            SeekBar sbSize = root.findViewById(id);
            if (sbSize == null) {
                break missingId;
            }

            // settingView is the last check, so reaching the return means all fifteen IDs resolved
            // to views of the declared types.
            id = R.id.settingView;
            ConstraintLayout settingView = root.findViewById(id);
            if (settingView == null) {
                break missingId;
            }

            return new PanelEditEraserBinding((ConstraintLayout) root, btnAi, btnEraser, btnRestore,
                    btnReverse, divider, llBlur, llManual, llOpacity, llPoint, llSize, sbBlur,
                    sbOpacity, sbPoint, sbSize, settingView);
        }
        // getResourceName turns the numeric id back into its package:type/entry name for the
        // message; it throws Resources.NotFoundException if id has no name.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
