/*
 * Generic RecyclerView adapter that holds a list, one selected position and a shared item width
 * and height, and leaves drawing each row to a subclass holder's bindItem. A full bind resizes the
 * item view, attaches a click handler and then calls bindItem. selectPosition instead notifies the
 * old and new rows with payload 1, so those rebind through onBindPayloads and run only bindItem. A
 * click passes the optional click throttle, the reselect check and the listener's interceptClick
 * before onItemClick receives the item and its current index.
 */
package com.welnolix.background.remover.adapter.base;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.util.UiUtils;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> items;
    private ItemFilter<T> itemFilter;
    /**
     * When false, a click on the item that is already selected is dropped.
     */
    protected boolean allowReselect;
    protected int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected T selectedItem;
    protected int selectedPosition = -1;
    /**
     * Index of the latest selection the item filter accepted; it survives selections the filter
     * rejects and resets to -1 only when the selection is cleared.
     */
    protected int lastMatchedPosition = -1;
    /**
     * When true, clicks are dropped while UiUtils.isClickAllowed returns false.
     */
    protected boolean checkBeforeClick = true;
    protected ItemClickListener<T> itemClickListener;
    public void setItemFilter(ItemFilter<T> itemFilter) {
        this.itemFilter = itemFilter;
    }
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<T> data) {
        // A new list clears the selection, because the old index and item need not exist in the
        // new data.
        this.items = data;
        this.selectedItem = null;
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // Width also sets the height, so items become square; call setItemHeight afterwards for a
        // different height.
        this.itemHeight = itemWidth;
    }
    @SuppressWarnings("unused")
    public void setCheckBeforeClick(boolean checkBeforeClick) {
        this.checkBeforeClick = checkBeforeClick;
    }
    public void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @SuppressWarnings("unused")
    public void deselect(T material) {
        selectPosition(-1);
    }
    @SuppressLint("NotifyDataSetChanged")
    public void selectPosition(int pos) {
        // Out-of-range positions, including -1, clear the selected item.
        if (items != null && pos >= 0 && pos < items.size()) {
            selectedItem = items.get(pos);
        } else {
            selectedItem = null;
        }
        // selectedItem is refreshed before this check, so selecting the same index again still
        // picks up a replaced item there while skipping the notifications.
        if (selectedPosition == pos) return;  //  已经设为了选中位置
        int prev = selectedPosition;
        this.selectedPosition = pos;
        // 如果选中项通过 itemFilter，更新 lastMatchedPosition 为该位置
        if (selectedItem != null && itemFilter != null) {
            if (itemFilter.matches(selectedItem)) {
                lastMatchedPosition = pos;
            }
        } else if (selectedItem == null) {
            // 当取消选择时，重置 lastMatchedPosition
            lastMatchedPosition = -1;
        }
        // payload 标记：选中状态变化
        int selectedChanged = 1;
        // 通知之前 选中的 item，更新状态
        if (prev != -1) {
            // The payload makes this a partial rebind: onBindPayloads sees flag 1 and calls only
            // bindItem, skipping the layout and click setup.
            notifyItemChanged(prev, selectedChanged);
        }
        // 通知现在 选中的 item，更新状态
        if (pos != -1) {
            notifyItemChanged(pos, selectedChanged);
        }
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(position);
    }
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, as after notifyDataSetChanged.
        if (payloads.isEmpty()) {
            holder.bind(position);
        } else {
            onBindPayloads(holder, position, payloads);
        }
    }
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        public void bind(int position) {
            applyItemLayout(position);
            // 具体类型的 ViewHolder 中尽可能少使用（或不使用） selectedPosition 属性，而是使用方法参数 position
            if (items != null) {
                T e = items.get(position);
                // The listener keeps the item, not the position, and finds its index when clicked,
                // so the index stays right after items shift without a rebind. Example: an item
                // bound at 3 that has moved to 1 reports 1, and one no longer in the list reports
                // -1.
                itemView.setOnClickListener(v -> {
                    if (getItems() == null) return;
                    if (checkBeforeClick && !UiUtils.isClickAllowed()) return;
                    int adapterPos = getItems().indexOf(e); // 按当前列表查找点击项的位置
                    if (selectedItem == e && !allowReselect) return; // 可以避免重复点击已选中材质
                    // interceptClick returning false cancels the click; the default implementation
                    // accepts every click.
                    if (itemClickListener != null && !itemClickListener.interceptClick(adapterPos, e)) return;
                    if (itemClickListener != null) itemClickListener.onItemClick(e, adapterPos);
                });
            }
            bindItem(position);
        }
        public abstract void bindItem(int position);
        /**
         * A view without params gets new ones from itemWidth and itemHeight; otherwise they change
         * only when either dimension differs, which spares a layout request on each rebind.
         */
        protected void applyItemLayout(int position) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            } else if (layoutParams.width == itemWidth && layoutParams.height == itemHeight) { // 注意宽高都要比較
                return;
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }
    protected void onBindPayloads(VH holder, int position, List<Object> payloads) {
        if (payloads.get(0) instanceof Integer) {  // 保护类型转换，不能是原生类型 int ，否则类型转换报错
            int flag = 1;
            // Only the first payload is read; bit 1 marks a selection change and redraws the row
            // through bindItem, while any other value leaves the row as it is.
            if ((((int) payloads.get(0)) & flag) == flag) {
                holder.bindItem(position);
            }
        }
    }
    public T getItem(int position) {
        if (items == null) return null;
        // Out-of-range positions give null instead of throwing.
        try {
            return items.get(position);
        } catch (Exception ignore) {
        }
        return null;
    }
    public List<T> getItems() {
        return items;
    }
    @SuppressWarnings("unused")
    public int getLastMatchedPosition() {
        return lastMatchedPosition;
    }
    public T getSelectedItem() {
        return selectedItem;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Decides which selections update lastMatchedPosition; with no filter set, that field only
     * resets to -1 on deselect.
     */
    public interface ItemFilter<T> {
        boolean matches(T item);
    }
}
