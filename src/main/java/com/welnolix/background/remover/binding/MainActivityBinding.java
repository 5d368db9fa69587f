/*
 * Binds the main screen layout R.layout.activity_main, exposing its ConstraintLayout root and
 * three children: a VideoTextureView and two ImageView buttons. inflate builds the tree with no
 * parent, and bind resolves the three ids in order and throws a NullPointerException naming the
 * first missing one.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.VideoTextureView;

public final class MainActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoTextureView bgVideo;

  @NonNull
  public final ImageView btnGallery;

  @NonNull
  public final ImageView btnSetting;

  private MainActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoTextureView bgVideo, @NonNull ImageView btnGallery,
      @NonNull ImageView btnSetting) {
    this.rootView = rootView;
    this.bgVideo = bgVideo;
    this.btnGallery = btnGallery;
    this.btnSetting = btnSetting;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_main, null, false);
    return bind(root);
  }

  @NonNull
  private static MainActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id tracks the current lookup so that a break reports it. For example, a missing btnSetting
    // leaves id at R.id.btnSetting after two successful lookups.
    missingId: {
      id = R.id.bgVideo;
      VideoTextureView bgVideo = rootView.findViewById(R.id.bgVideo);
      if (bgVideo == null) {
        break missingId;
      }

      id = R.id.btnGallery;
      ImageView btnGallery = rootView.findViewById(R.id.btnGallery);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btnSetting;
      ImageView btnSetting = rootView.findViewById(R.id.btnSetting);
      if (btnSetting == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a ConstraintLayout, else ClassCastException
      // is thrown.
      return new MainActivityBinding((ConstraintLayout) rootView, bgVideo, btnGallery, btnSetting);
    }
    // getResourceName gives the readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
