package com.welnolix.background.remover.adapter;

import android.view.View;

import com.welnolix.background.remover.adapter.base.NormalTabAdapter;
import com.welnolix.background.remover.model.sources.FilterSourceGroup;

/**
 * Passes a null view to the tab holder, so this holder has no real item view.
 */
class FilterGroupAdapter$ViewHolder extends NormalTabAdapter<FilterSourceGroup>.ViewHolder {

    protected FilterGroupAdapter$ViewHolder() {
        super((View) null);
    }

}
