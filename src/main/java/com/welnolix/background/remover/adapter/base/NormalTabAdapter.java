/*
 * Text tab strip on BaseRecyclerAdapter. Each item's label comes from a TextProvider, and the
 * selected tab gets a selected TextView and a visible viewSelect mark. selectItem finds a tab by
 * comparing label text rather than object identity. Items use MATCH_PARENT as their height, and
 * each row gets horizontalPadding on its left and right.
 */
package com.welnolix.background.remover.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.background.remover.R;

public class NormalTabAdapter<T> extends BaseRecyclerAdapter {

    protected int layoutRes = R.layout.item_text_tab;

    private TextProvider<T> textProvider;
    /**
     * Applied to both sides of every row on each bind.
     */
    private int horizontalPadding;

    public NormalTabAdapter(TextProvider<T> textProvider) {
        this.textProvider = textProvider;
        // MATCH_PARENT (-1) is passed to the base adapter as the item height.
        this.itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public class ViewHolder extends BaseRecyclerAdapter<T, NormalTabAdapter<T>.ViewHolder>.BaseViewHolder {

        @BindView(R.id.tvText)
        TextView tvText;
        @BindView(R.id.viewSelect)
        View viewSelect;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            T item = (T) items.get(position);
            if (item != null && tvText != null) {
                tvText.setText(textProvider.getText(item));
            }
            // Top and bottom padding are forced to 0, overriding any set in the layout.
            itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }

        @Override
        public void bindItem(int position) {
            tvText.setSelected(position == selectedPosition);
            // INVISIBLE keeps the mark's space, so the label does not shift when the selection
            // moves.
            viewSelect.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Selects the first item whose label equals t's label, so duplicate labels always resolve to
     * the earliest. Nothing happens if items is null or no label matches.
     */
    public void selectItem(T t) {
        if (items != null) {
            for (int k = 0; k < items.size(); k++) {
                if (textProvider.getText((T) items.get(k)).equals(textProvider.getText(t))) {
                    selectPosition(k);
                    return;
                }
            }
        }
    }

    public void setListener(ItemClickListener<T> listener) {
        // Stores the listener in the inherited itemClickListener field.
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    public interface TextProvider<T> {
        String getText(T data);
    }
}
