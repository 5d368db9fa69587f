/*
 * Color swatch list for blending. Each holder shows one of four swatch types: a plain color, a
 * transparency tile, or one of two icon tiles on white. A border marks the selected position. The
 * icons are sized square to the item width given by the base adapter. A separate item decoration
 * adds left spacing between swatches.
 */
package com.welnolix.background.remover.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.base.BaseRecyclerAdapter;
import com.welnolix.background.remover.model.sources.ColorSource;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.widget.BorderColorView;
import com.welnolix.background.remover.widget.RectangleColorView;
import com.welnolix.background.remover.widget.RoundRectOutlineProvider;

public class BlendColorAdapter extends BaseRecyclerAdapter<ColorSource, BlendColorAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_blend, parent, false);
        return new BlendColorAdapter.ViewHolder(v);
    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        @BindView(R.id.colorView)
        RectangleColorView colorView;

        @BindView(R.id.selectView)
        BorderColorView selectView;
        @BindView(R.id.ivExtra)
        ImageView ivExtra;
        @BindView(R.id.ivTrans)
        ImageView ivTrans;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // items comes from the base adapter, and the cast assumes every entry is a
            // ColorSource.
            ColorSource colorSource = (ColorSource) items.get(position);
            // Types 0 to 3 each set every view they use; another type leaves the views as a
            // recycled holder last set them.
            switch (colorSource.getColorType()) {
                case 0:
                    ivExtra.setVisibility(View.GONE);
                    ivTrans.setVisibility(View.GONE);
                    // A color value of 0, fully transparent black, is drawn as opaque black
                    // instead.
                    colorView.setFillColor(colorSource.getColor() == 0 ? Color.BLACK : colorSource.getColor());
                    break;
                case 1:
                    ivExtra.setVisibility(View.GONE);
                    ivTrans.setVisibility(View.VISIBLE);
                    colorView.setFillColor(Color.WHITE);
                    ivTrans.setImageResource(R.drawable.edit_bottom_icon_transparency);
                    // Clipping to a round-rect outline built from 10 dp rounds the transparency
                    // icon's corners.
                    ivTrans.setClipToOutline(true);
                    ivTrans.setOutlineProvider(new RoundRectOutlineProvider(DisplayUtils2.dpToPx(10.0F)));
                    break;
                case 2:
                    ivTrans.setVisibility(View.GONE);
                    ivExtra.setVisibility(View.VISIBLE);
                    colorView.setFillColor(Color.WHITE);
                    ivExtra.setImageResource(R.drawable.edit_bottom_icon_color);
                    break;
                case 3:
                    ivTrans.setVisibility(View.GONE);
                    ivExtra.setVisibility(View.VISIBLE);
                    colorView.setFillColor(Color.WHITE);
                    ivExtra.setImageResource(R.drawable.edit_bottom_icon_absorbers);
                    break;
            }
            // The selection border is applied last, so it matches selectedPosition for every
            // swatch type.
            bindItem(position);
        }


        @Override
        protected void applyItemLayout(int position) {
            super.applyItemLayout(position);
            // With no data there is nothing to size.
            if (items == null) {
                return;
            }
            FrameLayout.LayoutParams lpExtra = (FrameLayout.LayoutParams) ivExtra.getLayoutParams();
            // Both icons are made square at the item width, for example itemWidth 120 gives
            // 120x120. At 0 or less the existing params are set back unchanged.
            if (itemWidth > 0) {
                if (lpExtra == null) {
                    lpExtra = new FrameLayout.LayoutParams(itemWidth, itemWidth);
                } else {
                    lpExtra.width = lpExtra.height = itemWidth;
                }
            }
            ivExtra.setLayoutParams(lpExtra);

            FrameLayout.LayoutParams lpTrans = (FrameLayout.LayoutParams) ivTrans.getLayoutParams();
            if (itemWidth > 0) {
                if (lpTrans == null) {
                    lpTrans = new FrameLayout.LayoutParams(itemWidth, itemWidth);
                } else {
                    lpTrans.width = lpTrans.height = itemWidth;
                }
            }
            ivTrans.setLayoutParams(lpTrans);

        }

        @Override
        public void bindItem(int position) {
            // Only the holder at selectedPosition shows the border. A selection change therefore
            // needs both the old and new positions rebound.
            selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
    }


    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int startSpacing;
        private int endSpacing;

        public SpacingItemDecoration(int startSpacing, int endSpacing) {
            this.startSpacing = startSpacing;
            this.endSpacing = endSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView rv, RecyclerView.State state) {
            // Spacing values are in dp and are converted to pixels on each call.
            int position = rv.getChildAdapterPosition(view);
            // Without an adapter, no offset is set.
            if (rv.getAdapter() == null) {
                return;
            }
            // Only the first item gets startSpacing, and every other item, the last included, gets
            // endSpacing. Only the left offset is set; for example (4, 8) gives 4 dp before the
            // first swatch and 8 dp before each later one.
            if (position == 0) {
                outRect.left = DisplayUtils.dpToPx(startSpacing);
            } else if (position == rv.getAdapter().getItemCount() - 1) {
                outRect.left = DisplayUtils.dpToPx(endSpacing);
            } else {
                outRect.left = DisplayUtils.dpToPx(endSpacing);
            }
        }

    }
}
