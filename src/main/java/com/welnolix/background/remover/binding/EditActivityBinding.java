/*
 * Binds the edit screen layout R.layout.activity_edit. inflate creates the tree without a parent,
 * and bind resolves fifteen child ids in order and builds the binding around the ConstraintLayout
 * root. The first absent id ends the lookup chain and becomes a NullPointerException naming that
 * id. The root is also supplied to the constructor a second time as container, so that slot is
 * never looked up and cannot be missing.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.EditView;
import com.welnolix.background.remover.widget.colorPicker.ColorPickerView;

public final class EditActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnBackground;

  @NonNull
  public final FrameLayout btnRatio;

  @NonNull
  public final ColorPickerView colorPickerView;

  @NonNull
  public final EditView editView;

  @NonNull
  public final ImageView ivPickCancel;

  @NonNull
  public final ImageView ivPickDone;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final FrameLayout panelArea;

  @NonNull
  public final RelativeLayout pickerLayout;

  /**
   * Arguments arrive only from bind, after each was checked non-null; rootView and container are
   * the same object.
   */
  private EditActivityBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bottomBar,
      @NonNull FrameLayout btnBackground, @NonNull FrameLayout btnRatio,
      @NonNull ColorPickerView colorPickerView, @NonNull EditView editView,
      @NonNull FrameLayout flExpandContainer, @NonNull ImageView ivBack,
      @NonNull ImageView ivMoreAndSize, @NonNull ImageView ivPickCancel,
      @NonNull ImageView ivPickDone, @NonNull ImageView ivPreview, @NonNull ImageView ivSave,
      @NonNull FrameLayout panelArea, @NonNull RelativeLayout pickerLayout,
      @NonNull ConstraintLayout container, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.btnBackground = btnBackground;
    this.btnRatio = btnRatio;
    this.colorPickerView = colorPickerView;
    this.editView = editView;
    this.ivPickCancel = ivPickCancel;
    this.ivPickDone = ivPickDone;
    this.ivPreview = ivPreview;
    this.panelArea = panelArea;
    this.pickerLayout = pickerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes are not turned into LayoutParams here, so
    // sizing is decided when the caller installs getRoot().
    View root = inflater.inflate(R.layout.activity_edit, null, false);
    return bind(root);
  }

  @NonNull
  private static EditActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is updated before each lookup, so a break leaves it pointing at the view that was null.
    // For example, if ivSave is absent, eleven lookups pass and the message names id/ivSave.
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = rootView.findViewById(R.id.bottomBar);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnBackground;
      FrameLayout btnBackground = rootView.findViewById(R.id.btnBackground);
      if (btnBackground == null) {
        break missingId;
      }

      id = R.id.btnRatio;
      FrameLayout btnRatio = rootView.findViewById(R.id.btnRatio);
      if (btnRatio == null) {
        break missingId;
      }

      id = R.id.colorPickerView;
      ColorPickerView colorPickerView = rootView.findViewById(R.id.colorPickerView);
      if (colorPickerView == null) {
        break missingId;
      }

      id = R.id.editView;
      EditView editView = rootView.findViewById(R.id.editView);
      if (editView == null) {
        break missingId;
      }

      id = R.id.flExpandContainer;
      FrameLayout flExpandContainer = rootView.findViewById(R.id.flExpandContainer);
      if (flExpandContainer == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(R.id.ivBack);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivMoreAndSize;
      ImageView ivMoreAndSize = rootView.findViewById(R.id.ivMoreAndSize);
      if (ivMoreAndSize == null) {
        break missingId;
      }

      id = R.id.ivPickCancel;
      ImageView ivPickCancel = rootView.findViewById(R.id.ivPickCancel);
      if (ivPickCancel == null) {
        break missingId;
      }

      id = R.id.ivPickDone;
      ImageView ivPickDone = rootView.findViewById(R.id.ivPickDone);
      if (ivPickDone == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = rootView.findViewById(R.id.ivPreview);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.ivSave;
      ImageView ivSave = rootView.findViewById(R.id.ivSave);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.panelArea;
      FrameLayout panelArea = rootView.findViewById(R.id.panelArea);
      if (panelArea == null) {
        break missingId;
      }

      // The view with XML id rlPicker is kept under the name pickerLayout, so the layout and the
      // code refer to it by different names.
      id = R.id.rlPicker;
      RelativeLayout pickerLayout = rootView.findViewById(R.id.rlPicker);
      if (pickerLayout == null) {
        break missingId;
      }

      // The root is reused as container instead of being found by id. This cast runs before the
      // topBar lookup, so a non-ConstraintLayout root fails with ClassCastException even if topBar
      // is also absent.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.topBar;
      RelativeLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned views; rootView is cast again to the same
      // type it already has as container.
      return new EditActivityBinding((ConstraintLayout) rootView, bottomBar, btnBackground,
          btnRatio, colorPickerView, editView, flExpandContainer, ivBack, ivMoreAndSize,
          ivPickCancel, ivPickDone, ivPreview, ivSave, panelArea, pickerLayout, container, topBar);
    }
    // getResourceName turns the stored integer into the package:type/entry form shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
