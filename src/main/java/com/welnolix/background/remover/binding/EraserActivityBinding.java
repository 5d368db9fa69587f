/*
 * Binds the eraser screen layout R.layout.activity_eraser. inflate builds the tree with no parent
 * and passes its root to bind, which resolves eleven child ids in a fixed order and returns a
 * binding only when all are present. A missing id stops the chain and is reported through a
 * NullPointerException carrying its resource name. Public final fields expose the children, set
 * once by the private constructor, alongside the ConstraintLayout root from getRoot.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.PaintPreviewView;
import com.welnolix.background.remover.widget.RectangleColorView;

public final class EraserActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RectangleColorView bigColorView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final ImageView ivCompare;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final PaintPreviewView paintPreview;

  @NonNull
  public final RectangleColorView smallColorView;

  /**
   * Only bind calls this, after every view was found, so no argument is null. The two
   * RectangleColorView arguments are separate views, found by the ids bigColorView and
   * smallColorView.
   */
  private EraserActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull RectangleColorView bigColorView, @NonNull FrameLayout bottomBar,
      @NonNull ImageView ivBack, @NonNull ImageView ivCompare, @NonNull ImageView ivDone,
      @NonNull ImageView ivRedo, @NonNull ImageView ivUndo, @NonNull FrameLayout mainContainer,
      @NonNull PaintPreviewView paintPreview, @NonNull RectangleColorView smallColorView,
      @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.bigColorView = bigColorView;
    this.bottomBar = bottomBar;
    this.ivCompare = ivCompare;
    this.ivRedo = ivRedo;
    this.ivUndo = ivUndo;
    this.mainContainer = mainContainer;
    this.paintPreview = paintPreview;
    this.smallColorView = smallColorView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EraserActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are built for the root from its layout_* attributes at
    // this point.
    View root = inflater.inflate(R.layout.activity_eraser, null, false);
    return bind(root);
  }

  @NonNull
  private static EraserActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Because id is assigned before each findViewById, a break leaves it on the failed view. For
    // example, with ivDone absent, four lookups pass and the fifth throws naming id/ivDone.
    missingId: {
      id = R.id.bigColorView;
      RectangleColorView bigColorView = rootView.findViewById(R.id.bigColorView);
      if (bigColorView == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      FrameLayout bottomBar = rootView.findViewById(R.id.bottomBar);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(R.id.ivBack);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCompare;
      ImageView ivCompare = rootView.findViewById(R.id.ivCompare);
      if (ivCompare == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(R.id.ivDone);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivRedo;
      ImageView ivRedo = rootView.findViewById(R.id.ivRedo);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.ivUndo;
      ImageView ivUndo = rootView.findViewById(R.id.ivUndo);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      FrameLayout mainContainer = rootView.findViewById(R.id.mainContainer);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.paintPreview;
      PaintPreviewView paintPreview = rootView.findViewById(R.id.paintPreview);
      if (paintPreview == null) {
        break missingId;
      }

      id = R.id.smallColorView;
      RectangleColorView smallColorView = rootView.findViewById(R.id.smallColorView);
      if (smallColorView == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      // The ConstraintLayout cast assumes the layout's root element is a ConstraintLayout;
      // otherwise ClassCastException follows the eleven successful lookups.
      return new EraserActivityBinding((ConstraintLayout) rootView, bigColorView, bottomBar, ivBack,
          ivCompare, ivDone, ivRedo, ivUndo, mainContainer, paintPreview, smallColorView, topBar);
    }
    // The message uses the resource entry name from getResourceName rather than the integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
