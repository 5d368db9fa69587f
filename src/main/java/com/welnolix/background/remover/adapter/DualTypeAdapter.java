/*
 * Shows exactly two rows: position 0 wraps the ColorPanel's view and position 1 wraps the
 * BgResPanel's view, each as its own view type. The panels build their own content, so binding
 * does nothing. setHeader and setFooter must be called before the list creates its holders,
 * because onCreateViewHolder reads those fields at that moment.
 */
package com.welnolix.background.remover.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.widget.BgResPanel;
import com.welnolix.background.remover.widget.ColorPanel;

public class DualTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The distinct values 1 and 2 keep the two panels in separate view pools, so one panel's
     * holder is never handed to the other row.
     */
    private int headerViewType = 1;
    private int itemViewType = 2;
    private ColorPanel header;
    private BgResPanel footer;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            return new HeaderViewHolder(header);
        } else {
            return new FooterViewHolder(footer);
        }
    }

    /**
     * Nothing to bind, because each holder wraps a panel view that is already built.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Fixed at two, matching the header and the footer.
        return 2;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(ColorPanel header) {
            super(header.getView());
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(BgResPanel footer) {
            super(footer.getView());
        }
    }

    public void setHeader(ColorPanel colorPanel) {
        this.header = colorPanel;
    }

    public void setFooter(BgResPanel bgResPanel) {
        this.footer = bgResPanel;
    }
}
