/*
 * A RecyclerView that wraps its adapter in HeaderFooterAdapter whenever a header or footer view is
 * present, either when the adapter is set or when a footer is added afterwards. The header and
 * footer lists are handed to the wrapper by reference, so the wrapper sees later edits to them.
 */
package com.welnolix.background.remover.widget.wrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WrapRecyclerView extends RecyclerView {

    private RecyclerView.Adapter wrappedAdapter;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        // Returns the wrapper, not the caller's adapter, once headers or footers are present.
        return wrappedAdapter;
    }

    public void addFooterView(View view) {
        // Keeps at most one footer; any earlier footer is dropped from the shared list.
        footerViews.clear();
        footerViews.add(view);
        // Wrapping happens here only after an adapter is set, and the new wrapper is then handed
        // to super.setAdapter.
        if (wrappedAdapter != null && !(wrappedAdapter instanceof HeaderFooterAdapter)) {
            wrappedAdapter = new HeaderFooterAdapter(headerViews, footerViews, wrappedAdapter);
            super.setAdapter(wrappedAdapter);
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
            wrappedAdapter = adapter;
        } else {
            HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(headerViews, footerViews, adapter);
            super.setAdapter(headerFooterAdapter);
            wrappedAdapter = headerFooterAdapter;
        }
    }
}
