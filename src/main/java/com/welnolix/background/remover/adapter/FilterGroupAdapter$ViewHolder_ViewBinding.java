/*
 * View binding for the filter-group tab holder. The base tab binding binds its own views first.
 * This binding then stores its target and looks up the required ivNone image by id.
 */
package com.welnolix.background.remover.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.base.NormalTabAdapter$ViewHolder_ViewBinding;

public class FilterGroupAdapter$ViewHolder_ViewBinding extends NormalTabAdapter$ViewHolder_ViewBinding {
    /**
     * Kept under its own field, apart from the base binding's target.
     */
    private FilterGroupAdapter$ViewHolder target3;

    public FilterGroupAdapter$ViewHolder_ViewBinding(FilterGroupAdapter$ViewHolder target, View source) {
        super(target, source);
        this.target3 = target;
        // Throws if ivNone is missing or is not an ImageView.
        ImageView ivNone = Utils.findRequiredViewAsType(source, R.id.ivNone, "field 'ivNone'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
