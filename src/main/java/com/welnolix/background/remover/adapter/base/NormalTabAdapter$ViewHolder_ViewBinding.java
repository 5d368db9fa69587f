/*
 * ButterKnife Unbinder for NormalTabAdapter.ViewHolder. The constructor fills tvText as a required
 * TextView and viewSelect as a required View of any type, and unbind nulls both. A layout missing
 * either id makes binding throw, and calling unbind twice throws IllegalStateException.
 */
package com.welnolix.background.remover.adapter.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;

public class NormalTabAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NormalTabAdapter.ViewHolder target;

  public NormalTabAdapter$ViewHolder_ViewBinding(NormalTabAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.viewSelect = Utils.findRequiredView(source, R.id.viewSelect, "field 'viewSelect'");
  }

  @Override
  public void unbind() {
    NormalTabAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.viewSelect = null;
  }
}
