/*
 * ButterKnife view binding for CutoutLoadingDialog: it assigns ivLoading, checks that tvTip exists
 * as a TextView, and wires tvCancel to onCancel through a debouncing listener. Each required
 * lookup throws if the view is missing or of another type.
 */
package com.welnolix.background.remover.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;

public class CutoutLoadingDialog_ViewBinding implements Unbinder {
  private CutoutLoadingDialog target;

  private View cancelView;

  public CutoutLoadingDialog_ViewBinding(final CutoutLoadingDialog target, View source) {
    this.target = target;

    View view;
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    // The result is not kept; the call only enforces that the view is present and is a TextView.
    Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onCancel'");
    Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    CutoutLoadingDialog target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLoading = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
