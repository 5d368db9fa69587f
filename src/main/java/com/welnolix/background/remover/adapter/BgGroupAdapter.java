/*
 * Drives a tab strip where position 0 is a fixed Color tab and each later position maps to
 * groups.get(position - 1). The selection lives in selectedIndex. A change from a click or from
 * setSelectedIndex re-notifies every row with refreshPayload, so the payload overload of
 * onBindViewHolder only reapplies the highlight and does not reset text or click handlers. A click
 * stores the new index before the listener is called, so the listener sees the updated value
 * through getSelectedIndex.
 */
package com.welnolix.background.remover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.ItemBgTabBinding;
import com.welnolix.background.remover.model.sources.BgResSourceGroup;

import java.util.List;

public class BgGroupAdapter extends RecyclerView.Adapter {

    /**
     * Any non-empty payload list takes the light path, so the text of this string is never
     * inspected.
     */
    public String refreshPayload = "REFRESH";
    /**
     * -1 means no tab is selected, so no row shows the indicator until one is chosen.
     */
    private int selectedIndex = -1;
    private Context context;
    private List<BgResSourceGroup> groups;
    private OnItemSelectedListener selectionListener;

    public BgGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<BgResSourceGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // The whole range is notified because the previous index is not kept, so the old row
        // cannot be targeted alone.
        notifyItemRangeChanged(0, getItemCount(), refreshPayload);
    }

    public void setSelectionListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    // the first item is the color entry, followed by the groups
    @Override
    public int getItemCount() {
        // With null groups the count is still 1, so the Color tab shows before setGroups is
        // called; 3 groups give 4 rows.
        return groups != null ? 1 + groups.size() : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TabViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        TabViewHolder viewHolder = (TabViewHolder) holder;
        // An empty payload list means a full bind of a new or recycled holder; otherwise only the
        // selected state changes.
        if (payloads.isEmpty()) {
            viewHolder.bind(position);
        } else {
            viewHolder.applyItemLayout(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBgTabBinding binding = ItemBgTabBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new TabViewHolder(binding);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private View indicator;

        public TabViewHolder(ItemBgTabBinding binding) {
            super(binding.getRootView());
            label = binding.tvTitle;
            indicator = binding.vSelect;
        }

        public void bind(final int position) {
            if (position == 0) {
                label.setText(context.getResources().getString(R.string.Color));
            } else {
                // The index is offset by one because row 0 is the Color tab; row 3 reads
                // groups.get(2).
                BgResSourceGroup group = groups.get(position - 1);
                label.setText(group.getLcName());
            }

            itemView.setOnClickListener(v -> {
                // Clicking the tab that is already selected does nothing and does not call the
                // listener.
                if (position == selectedIndex) {
                    return;
                }
                selectedIndex = position;
                notifyItemRangeChanged(0, getItemCount(), refreshPayload);

                if (selectionListener != null) {
                    selectionListener.onItemSelected(position);
                }
            });

            applyItemLayout(position);
        }

        public void applyItemLayout(final int position) {
            label.setSelected(position == selectedIndex);
            // INVISIBLE rather than GONE keeps the indicator's space, so tab sizes do not shift
            // when the selection moves.
            indicator.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
