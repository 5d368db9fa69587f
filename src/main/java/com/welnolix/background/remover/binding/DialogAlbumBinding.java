/*
 * Binds the album dialog layout to typed view references. inflate builds the view tree from
 * R.layout.dialog_album and hands its root to bind, which looks up ten required child ids in a
 * fixed order. bind either returns a new binding or throws, naming the first id it could not find.
 * Callers reach the root through getRoot and the exposed children through public final fields,
 * which the private constructor sets once and which never change.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.wrapRecycleView.WrapRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

public final class DialogAlbumBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout btnConfirm;

  @NonNull
  public final LinearLayout btnMultiple;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final RecyclerView rvFolders;

  @NonNull
  public final WrapRecyclerView rvPhotos;

  @NonNull
  public final TextView tvTips2;

  /**
   * Only bind calls this, after every lookup returned a view, so none of the arguments is null;
   * rootView is the same view bind was given, cast to ConstraintLayout.
   */
  private DialogAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout btnConfirm, @NonNull LinearLayout btnMultiple,
      @NonNull ImageView ivClose, @NonNull LinearLayout llConfirmTip,
      @NonNull AVLoadingIndicatorView loadingView, @NonNull RecyclerView rvFolders,
      @NonNull WrapRecyclerView rvPhotos, @NonNull RelativeLayout topBar,
      @NonNull TextView tvTips1, @NonNull TextView tvTips2) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnMultiple = btnMultiple;
    this.ivClose = ivClose;
    this.loadingView = loadingView;
    this.rvFolders = rvFolders;
    this.rvPhotos = rvPhotos;
    this.tvTips2 = tvTips2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false means the root's own layout_* attributes get no parent
    // to build LayoutParams from. Its sizing is settled wherever getRoot() is later added.
    View root = inflater.inflate(R.layout.dialog_album, null, false);
    return bind(root);
  }

  @NonNull
  private static DialogAlbumBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is written before each lookup, so after a break it still holds the id that failed. For
    // example, if btnConfirm is found but btnMultiple is absent, id equals R.id.btnMultiple and
    // the message names that entry.
    missingId: {
      id = R.id.btnConfirm;
      ConstraintLayout btnConfirm = rootView.findViewById(R.id.btnConfirm);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnMultiple;
      LinearLayout btnMultiple = rootView.findViewById(R.id.btnMultiple);
      if (btnMultiple == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.llConfirmTip;
      LinearLayout llConfirmTip = rootView.findViewById(R.id.llConfirmTip);
      if (llConfirmTip == null) {
        break missingId;
      }

      id = R.id.loadingView;
      AVLoadingIndicatorView loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rvFolders;
      RecyclerView rvFolders = rootView.findViewById(R.id.rvFolders);
      if (rvFolders == null) {
        break missingId;
      }

      id = R.id.rvPhotos;
      WrapRecyclerView rvPhotos = rootView.findViewById(R.id.rvPhotos);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = rootView.findViewById(R.id.topBar);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvTips1;
      TextView tvTips1 = rootView.findViewById(R.id.tvTips1);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tvTips2;
      TextView tvTips2 = rootView.findViewById(R.id.tvTips2);
      if (tvTips2 == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
      // layout's root element is not a ConstraintLayout.
      return new DialogAlbumBinding((ConstraintLayout) rootView, btnConfirm, btnMultiple, ivClose,
          llConfirmTip, loadingView, rvFolders, rvPhotos, topBar, tvTips1, tvTips2);
    }
    // getResourceName gives the package:type/entry form, for example ending in id/rvPhotos, so the
    // message shows the XML id rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means inflate never hands back a partly bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
