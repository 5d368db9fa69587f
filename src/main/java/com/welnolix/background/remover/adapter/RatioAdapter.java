/*
 * Lists aspect-ratio choices, each shown as a Glide-loaded image with a text label, and reports
 * the clicked RatioModel through a Callback. It uses a single selectedIndex and a refreshPayload
 * notification. A full bind sets the image, the text and the click handler, while a payload bind
 * only toggles the selected state of the image and the label. setRatios replaces the list and
 * rebinds every row, and the callback can be given at construction or swapped later.
 */
package com.welnolix.background.remover.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.binding.ItemRatioBinding;
import com.welnolix.background.remover.model.RatioModel;
import com.welnolix.background.remover.model.impl.Callback;
import com.bumptech.glide.Glide;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter {

    public String refreshPayload = "REFRESH";
    /**
     * -1 leaves every item unselected until a click or a call to setSelectedIndex.
     */
    private int selectedIndex = -1;
    private Callback<RatioModel> callback;
    private List<RatioModel> ratios;

    public RatioAdapter(Callback<RatioModel> callback) {
        this.callback = callback;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyItemRangeChanged(0, getItemCount(), refreshPayload);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so nothing binds before setRatios.
        return ratios == null ? 0 : ratios.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RatioViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        RatioViewHolder viewHolder = (RatioViewHolder) holder;
        if (payloads.isEmpty()) {
            viewHolder.bind(position);
        } else {
            viewHolder.applyItemLayout(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemRatioBinding binding = ItemRatioBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new RatioViewHolder(binding);
    }

    public void setCallback(Callback<RatioModel> callback) {
        this.callback = callback;
    }

    public void setRatios(List<RatioModel> models) {
        this.ratios = models;
        notifyDataSetChanged();
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView label;
        private ViewGroup container;

        public RatioViewHolder(ItemRatioBinding binding) {
            super(binding.getRootView());
            this.image = binding.ivRatio;
            this.label = binding.tvRatio;
            this.container = binding.clickArea;
        }

        public void bind(int position) {
            final RatioModel ratio = ratios.get(position);
            // For a null entry the method returns before touching the views, so the holder's
            // image, text and click handler are left as they were.
            if (ratio == null) {
                return;
            }
            Glide.with(image).load(ratio.resId).into(image);
            label.setText(ratio.text);
            // With 5 ratios, clicking index 4 while it is selected still re-notifies and calls the
            // callback, while clicking index 2 while it is selected returns early.
            container.setOnClickListener(v -> {
                // only the last item reacts to being clicked again while selected
                if (position == selectedIndex && position != getItemCount() - 1) {
                    return;
                }

                selectedIndex = position;
                // The whole range is refreshed because the previously selected row is not
                // remembered.
                notifyItemRangeChanged(0, getItemCount(), refreshPayload);
                if (callback != null) {
                    callback.onCallback(ratio);
                }
            });
            applyItemLayout(position);
        }

        public void applyItemLayout(final int position) {
            // The image and the label share one selected flag, so their selectors restyle
            // together.
            image.setSelected(position == selectedIndex);
            label.setSelected(position == selectedIndex);
        }
    }
}
