/*
 * Inflates the view_toast_repeat layout and exposes its root LinearLayout along with two
 * ImageViews and a TextView. The only way to build one is inflate, which fails fast with a
 * NullPointerException that names the first required view ID it cannot find.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnolix.background.remover.R;

public final class ToastRepeatBinding {
  private final LinearLayout rootView;

  public final ImageView ivIconEnd;

  public final ImageView ivIconStart;

  public final TextView tvText;

  private ToastRepeatBinding(LinearLayout rootView, ImageView ivIconEnd,
      ImageView ivIconStart, TextView tvText) {
    this.rootView = rootView;
    this.ivIconEnd = ivIconEnd;
    this.ivIconStart = ivIconStart;
    this.tvText = tvText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ToastRepeatBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout's own root rather than the
    // parent; attaching is done separately with addView when the caller asks for it.
    View root = inflater.inflate(R.layout.view_toast_repeat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // id always holds the ID currently being looked up, so breaking out of this block reports
    // exactly the view that was missing.
    missingId: {
      id = R.id.ivIconEnd;
      ImageView ivIconEnd = (ImageView) root.findViewById(id);
      if (ivIconEnd == null) {
        break missingId;
      }

      id = R.id.ivIconStart;
      ImageView ivIconStart = (ImageView) root.findViewById(id);
      if (ivIconStart == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = (TextView) root.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      return new ToastRepeatBinding((LinearLayout) root, ivIconEnd, ivIconStart, tvText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
