/*
 * Inflates layout_res_bg_page against a parent, attaches it when requested, and holds the
 * RelativeLayout root plus its only required child, the RecyclerViewAtVp2 rvRes.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.RecyclerViewAtVp2;

public final class LayoutResBgPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerViewAtVp2 rvRes;

  private LayoutResBgPageBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerViewAtVp2 rvRes) {
    this.rootView = rootView;
    this.rvRes = rvRes;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LayoutResBgPageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false makes the root's layout attributes produce LayoutParams of
    // the parent's type without adding the root yet.
    View root = inflater.inflate(R.layout.layout_res_bg_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.rvRes;
      RecyclerViewAtVp2 rvRes = root.findViewById(id);
      if (rvRes == null) {
        break missingId;
      }

      return new LayoutResBgPageBinding((RelativeLayout) root, rvRes);
    }
    // Only a missing rvRes gets here, and by then root may already sit in parent if attachToParent
    // was true.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
