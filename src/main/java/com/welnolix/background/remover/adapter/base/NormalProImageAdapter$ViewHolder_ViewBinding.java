/*
 * ButterKnife Unbinder for NormalProImageAdapter.ViewHolder. The constructor fills the required
 * ivShow and ivPro ImageViews from the source view, and unbind nulls both. A layout missing either
 * id makes the constructor throw. A second unbind throws IllegalStateException because target is
 * cleared on the first.
 */
package com.welnolix.background.remover.adapter.base;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;

public class NormalProImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NormalProImageAdapter.ViewHolder target;

  public NormalProImageAdapter$ViewHolder_ViewBinding(NormalProImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivPro = Utils.findRequiredViewAsType(source, R.id.ivPro, "field 'ivPro'", ImageView.class);
  }

  @Override
  public void unbind() {
    NormalProImageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivPro = null;
  }
}
