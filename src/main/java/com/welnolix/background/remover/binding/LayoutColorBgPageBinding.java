/*
 * Inflates layout_color_bg_page for a parent, adds it if asked, and wraps the RelativeLayout root
 * together with its one required child, the RecyclerViewAtVp2 rvColors.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.RecyclerViewAtVp2;

public final class LayoutColorBgPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerViewAtVp2 rvColors;

  private LayoutColorBgPageBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerViewAtVp2 rvColors) {
    this.rootView = rootView;
    this.rvColors = rvColors;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LayoutColorBgPageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the return value is the layout root, which the next step adds
    // to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_color_bg_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.rvColors;
      RecyclerViewAtVp2 rvColors = root.findViewById(id);
      if (rvColors == null) {
        break missingId;
      }

      return new LayoutColorBgPageBinding((RelativeLayout) root, rvColors);
    }
    // This point is reached only when rvColors is absent, so id is always R.id.rvColors here.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
