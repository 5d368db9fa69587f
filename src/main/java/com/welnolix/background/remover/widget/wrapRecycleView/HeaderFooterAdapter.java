/*
 * Shows an inner adapter's items between a list of header views and a list of footer views in one
 * RecyclerView, in the order headers, inner items, footers. Each position is shifted by the header
 * count before it reaches the inner adapter. An observer on the inner adapter shifts the inner
 * adapter's change events the same way, so the right rows are re-notified here. Headers and
 * footers get the fixed view types -1 and -2. They are built from the given views rather than
 * inflated, and they span a full row in grid layouts and, for footers, in staggered layouts.
 */
package com.welnolix.background.remover.widget.wrapRecycleView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部使用的adapter，用来封装真正使用的adapter
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the middle rows; its positions start at 0, where this adapter's positions for them
     * start after the headers.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private ArrayList<View> headerViews = null;
    private ArrayList<View> footerViews = null;
    /**
     * Stands in for a null header or footer list; one instance is shared by every adapter given
     * null, so nothing should add to it.
     */
    static final ArrayList<View> EMPTY_VIEWS = new ArrayList<View>();

    public HeaderFooterAdapter(final ArrayList<View> headerViews, final ArrayList<View> footerViews, RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Registered once here; each inner event is forwarded with positions shifted past the
        // headers, e.g. with 2 headers an insert of 3 items at inner position 4 becomes an insert
        // at position 6.
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                HeaderFooterAdapter.this.notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Reported as one item move, both positions shifted by the header count.
                HeaderFooterAdapter.this.notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
            }
        });
        if (headerViews == null) {
            this.headerViews = EMPTY_VIEWS;
        } else {
            this.headerViews = headerViews;
        }
        if (footerViews == null) {
            this.footerViews = EMPTY_VIEWS;
        } else {
            this.footerViews = footerViews;
        }
    }

    @Override
    public int getItemCount() {
        // Rows are headers plus footers plus inner items, e.g. 0 headers, 5 inner items and 1
        // footer give 6.
        return wrappedAdapter == null ? getHeaderCount() + footerViews.size() : getHeaderCount() + footerViews.size() + wrappedAdapter.getItemCount();

    }

    @Override
    public long getItemId(int position) {
        int headerCount = getHeaderCount();
        int wrappedCount = 0;

        if (wrappedAdapter != null) {
            wrappedCount = wrappedAdapter.getItemCount();
            if (position >= headerCount && (position - headerCount < wrappedCount)) {
                return wrappedAdapter.getItemId(position - headerCount);
            }
        }
        // Header rows, footer rows and any position outside the inner range report -1,
        // RecyclerView's NO_ID value.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            // -1 marks every header row; the inner adapter must not use -1 or -2 as its own types,
            // or onCreateViewHolder would build fixed views for those rows.
            return -1;
        }

        int wrappedCount = 0;
        position -= headerCount;

        if (wrappedAdapter != null) {
            wrappedCount = wrappedAdapter.getItemCount();
            if (position < wrappedCount) {
                return wrappedAdapter.getItemViewType(position);
            }
        }
        // Anything past the inner items is a footer row.
        return -2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Checked only when the adapter is attached, so the grid layout manager must already be
        // set on the RecyclerView; the new lookup replaces any span lookup it had.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // headers and footers take the whole row
                    return (isHeaderPosition(position) || isFooterPosition(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        // Header and footer rows are never bound, since their fixed views are shown as given;
        // inner rows bind at position minus header count, e.g. with 1 header, row 3 binds inner
        // item 2.
        if (position < headerCount) {
            // do nothing
        } else {
            position -= headerCount;
            if (wrappedAdapter != null) {
                int wrappedCount = wrappedAdapter.getItemCount();
                if (position < wrappedCount) {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Same mapping as the two-argument bind, with the payloads passed through so partial
        // updates reach the inner adapter.
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            // do nothing
        } else {
            position -= headerCount;
            if (wrappedAdapter != null) {
                int wrappedCount = wrappedAdapter.getItemCount();
                if (position < wrappedCount) {
                    wrappedAdapter.onBindViewHolder(holder, position, payloads);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the first view of their list; every other type is created
        // by the inner adapter.
        if (viewType == -1) {
            return new FixedViewHolder(headerViews.get(0));
        } else if (viewType == -2) {
            return new FixedViewHolder(footerViews.get(0));
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so footer rows are made full width here as each one
        // is attached.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (holder.getItemViewType() == -2) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public boolean isHeaderPosition(int position) {
        // True for positions 0 through headerCount minus 1.
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooterPosition(int position) {
        // Footers are the last footerViews.size() positions, e.g. with 6 rows and 1 footer only
        // position 5 qualifies.
        return position < getItemCount() && position >= getItemCount() - footerViews.size();
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
