/*
 * Binds the settings screen layout R.layout.activity_setting. inflate creates the tree with no
 * parent, and bind resolves six child ids in order and builds the binding around the
 * ConstraintLayout root. The first absent id ends the chain with a NullPointerException naming it.
 * The root is also handed to the constructor as main, so that slot needs no lookup.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;

public final class SettingActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout tabFeedback;

  @NonNull
  public final LinearLayout tabRate;

  @NonNull
  public final LinearLayout tabShare;

  private SettingActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView banner,
      @NonNull ImageView ivBack, @NonNull TextView ivTitle, @NonNull ConstraintLayout main,
      @NonNull LinearLayout tabFeedback, @NonNull LinearLayout tabRate,
      @NonNull LinearLayout tabShare) {
    this.rootView = rootView;
    this.banner = banner;
    this.ivBack = ivBack;
    this.tabFeedback = tabFeedback;
    this.tabRate = tabRate;
    this.tabShare = tabShare;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_setting, null, false);
    return bind(root);
  }

  @NonNull
  private static SettingActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is assigned before each lookup so that a break reports the failed one. For example, if
    // tabRate is absent, four lookups pass and the message names id/tabRate.
    missingId: {
      id = R.id.banner;
      ImageView banner = rootView.findViewById(R.id.banner);
      if (banner == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(R.id.ivBack);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivTitle;
      TextView ivTitle = rootView.findViewById(R.id.ivTitle);
      if (ivTitle == null) {
        break missingId;
      }

      // main is the root itself, cast here before the tab lookups, so a non-ConstraintLayout root
      // throws ClassCastException before any tab id is checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tabFeedback;
      LinearLayout tabFeedback = rootView.findViewById(R.id.tabFeedback);
      if (tabFeedback == null) {
        break missingId;
      }

      id = R.id.tabRate;
      LinearLayout tabRate = rootView.findViewById(R.id.tabRate);
      if (tabRate == null) {
        break missingId;
      }

      id = R.id.tabShare;
      LinearLayout tabShare = rootView.findViewById(R.id.tabShare);
      if (tabShare == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; rootView and main refer to the same object.
      return new SettingActivityBinding((ConstraintLayout) rootView, banner, ivBack, ivTitle, main,
          tabFeedback, tabRate, tabShare);
    }
    // The message names the failing entry via getResourceName rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
