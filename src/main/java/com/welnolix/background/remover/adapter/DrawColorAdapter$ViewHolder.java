/*
 * Holder built with a null item view, so it carries no view of its own and adds nothing to the
 * base holder.
 */
package com.welnolix.background.remover.adapter;

import android.view.View;

import com.welnolix.background.remover.adapter.base.BaseRecyclerAdapter;

public class DrawColorAdapter$ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

    protected DrawColorAdapter$ViewHolder() {
        super((View) null);
    }
}
