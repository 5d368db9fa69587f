/*
 * Inflates panel_edit_new_bg for a parent, attaches it if asked, and exposes the rvTab
 * RecyclerView and the ViewPager2 over a RelativeLayout root. divider, rvTab and viewPager are all
 * required and are checked in that order. The first one missing is named in a
 * NullPointerException.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.background.remover.R;

public final class PanelEditNewBgBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvTab;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * divider is received but not stored.
   */
  private PanelEditNewBgBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull RecyclerView rvTab, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.rvTab = rvTab;
    this.viewPager = viewPager;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PanelEditNewBgBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_edit_new_bg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.divider;
      View divider = root.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.rvTab;
      RecyclerView rvTab = root.findViewById(id);
      if (rvTab == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The ViewPager2 lookup comes last, so a missing viewPager is reported only when divider and
      // rvTab were both found.
      ViewPager2 viewPager = root.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      return new PanelEditNewBgBinding((RelativeLayout) root, divider, rvTab, viewPager);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
