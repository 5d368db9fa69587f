package com.welnolix.background.remover.adapter;

import android.view.View;

import com.welnolix.background.remover.adapter.base.NormalTabAdapter;
import com.welnolix.background.remover.model.sources.FilterSourceGroup;

/**
 * Passes a null view to the tab holder, so this holder has no real item view. As an inner class
 * of the tab adapter, it is built on the adapter given.
 */
class FilterGroupAdapter$ViewHolder extends NormalTabAdapter<FilterSourceGroup>.ViewHolder {

    protected FilterGroupAdapter$ViewHolder(NormalTabAdapter<FilterSourceGroup> adapter) {
        adapter.super((View) null);
    }

}
