/*
 * Inflates dialog_project_saved_success with no parent and wraps the resulting root, which must be
 * a FrameLayout; no child views are looked up.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class DialogProjectSavedSuccessBinding {
  @NonNull
  private final FrameLayout rootView;

  private DialogProjectSavedSuccessBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogProjectSavedSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.dialog_project_saved_success, null, false);
    // A null root is reported as a NullPointerException with the message rootView instead of being
    // stored as a null root.
    if (root == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogProjectSavedSuccessBinding((FrameLayout) root);
  }
}
