/*
 * ButterKnife Unbinder for NormalImageAdapter.ViewHolder. The constructor finds the required
 * R.id.ivShow ImageView in the source view and stores it in the holder, and unbind clears it.
 * unbind works once; a second call throws IllegalStateException because target is nulled on the
 * first.
 */
package com.welnolix.background.remover.adapter.base;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;

public class NormalImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NormalImageAdapter.ViewHolder target;

  public NormalImageAdapter$ViewHolder_ViewBinding(NormalImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks ivShow or the view is not an ImageView.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
  }

  @Override
  public void unbind() {
    NormalImageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
  }
}
