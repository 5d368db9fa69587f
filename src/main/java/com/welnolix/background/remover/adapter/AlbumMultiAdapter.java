/*
 * Grid adapter for picking several album images in order. Each tile loads its item's URI with
 * Glide. Selected items are kept in pick order, and a picked tile shows its position in that list
 * plus one. Selection changes are sent as integer payloads so only the mark is rebound, not the
 * image. The column count decides whether the order mark is shown at all.
 */
package com.welnolix.background.remover.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.base.BaseRecyclerAdapter;
import com.welnolix.background.remover.adapter.base.NormalImageAdapter;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AlbumMultiAdapter extends NormalImageAdapter<MediaItem> {

    /**
     * Selection in pick order, for example the third item picked shows 3. Lookups use equals, so
     * an equal item counts as selected.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * Only 4 and 8 affect the order mark: 4 hides it and 8 shows it. Any other value leaves its
     * visibility as it was.
     */
    private int columnCount = 4;

    public AlbumMultiAdapter(Context context) {
        super(context, new NormalImageAdapter.ImageSourceProvider<MediaItem>() {

            @Override
            public Object getImageSource(MediaItem mediaItem) {
                return mediaItem.getUri();
            }
        });
        setCheckBeforeClick(false);
    }

    public void addItem(MediaItem mediaItem, int position) {
        // Duplicates are not checked; adding the same item twice keeps two entries, and the tile
        // shows the first one's number.
        selectedItems.add(mediaItem);
        // Only this tile is refreshed, because adding to the end leaves earlier numbers as they
        // were. Payload 1 is the flag onBindPayloads treats as a mark rebind.
        notifyItemChanged(position, 1);
    }

    public void clearSelection() {
        selectedItems.clear();
        // Every tile is refreshed so all numbers and selected states are cleared.
        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }
    public List<MediaItem> getSelectedItems() {
        // Returns the live list itself, so changes made through it skip the notify calls above.
        return selectedItems;
    }

    public int indexOfItem(MediaItem mediaItem) {
        return selectedItems.indexOf(mediaItem);
    }

    public void removeItem(MediaItem mediaItem) {
        // An item that is not selected changes nothing.
        int index = selectedItems.indexOf(mediaItem);
        if (index >= 0) {
            selectedItems.remove(index);
            // Every tile is refreshed because a removal shifts the numbers of all later picks. For
            // example, removing the first of three turns 2 and 3 into 1 and 2.
            notifyItemRangeChanged(0, getItemCount(), 1);
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public NormalImageAdapter<MediaItem>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_album_multi, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindPayloads(NormalImageAdapter<MediaItem>.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are read in order, and the first non-Integer one stops the loop, dropping any
        // after it.
        for (Object p : payloads) {
            if (!(p instanceof Integer)) {
                break;
            }
            int flag = (int) p;
            // Bit 1 rebinds the number and selected state, and bits 4 and 8 both re-apply mark
            // visibility; flag 5 does both.
            if ((flag & 1) == 1) {
                holder.bindItem(position);
            }
            if ((flag & 4) == 4) {
                if (holder instanceof ViewHolder) {
                    ((ViewHolder) holder).updateOrderMark();
                }
            } else if ((flag & 8) == 8) {
                if (holder instanceof ViewHolder) {
                    ((ViewHolder) holder).updateOrderMark();
                }
            }
        }
    }

    class ViewHolder extends NormalImageAdapter<MediaItem>.ViewHolder {
        @BindView(R.id.flOrderMark)
        RelativeLayout flOrderMark;
        @BindView(R.id.tvOrderNum)
        TextView tvOrderNum;

        @BindView(R.id.tabPlaceHolder)
        FrameLayout tabPlaceHolder;

        public ViewHolder(View v) {
            super(v);
        }

        @Override
        protected void loadImage(MediaItem source) {
            // Mark visibility is applied before the load so a recycled holder matches the current
            // column count.
            updateOrderMark();

            // The placeholder is shown for the load, and its listener is handed this holder.
            if (tabPlaceHolder != null) {
                tabPlaceHolder.setVisibility(View.VISIBLE);
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Glide rejects loads for a destroyed activity, so the load is skipped while the
                // activity is finishing or gone.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            Glide.with(context)
                .asBitmap()
                .load(imageSourceProvider.getImageSource(source))
                .listener(new TabPlaceHolderListener(this))
                .into(getShowImage());
        }

        @Override
        public void bindItem(int position) {
            MediaItem mediaItem = getItem(position);
            // A null item leaves the tile's previous mark as it was.
            if (mediaItem == null) {
                return;
            }
            int index = indexOfItem(mediaItem);
            // A selected item is marked and numbered from 1; an unselected one gets an empty
            // label.
            if (index >= 0) {
                flOrderMark.setSelected(true);
                tvOrderNum.setText(String.valueOf(index + 1));
            } else {
                flOrderMark.setSelected(false);
                tvOrderNum.setText("");
            }
        }

        public void updateOrderMark() {
            if (columnCount == 4) {
                flOrderMark.setVisibility(View.GONE);
            } else if (columnCount == 8) {
                flOrderMark.setVisibility(View.VISIBLE);
            }
        }
    }
}
