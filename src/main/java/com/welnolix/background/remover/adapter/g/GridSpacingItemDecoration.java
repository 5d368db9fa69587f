/*
 * Item decoration for an evenly spaced grid: it centers fixed-width items in equal column slots
 * and splits the vertical spacing above and below each item.
 */
package com.welnolix.background.remover.adapter.g;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int itemWidth;
    private int verticalSpacing;
    private int spanCount;

    public GridSpacingItemDecoration(int itemWidth, int bottomSpacing, int spanCount) {
        super();

        this.itemWidth = itemWidth;
        this.verticalSpacing = bottomSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);

        int availableSpace = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        float extraSpacing = availableSpace * 1.f / spanCount;

        // Example: 1080 px of space, 3 spans and 300 px items give 360 px slots and 30 px on each
        // side; items wider than a slot get 0. Odd vertical spacing loses 1 px to integer halving.
        int offset = (int) ((extraSpacing - itemWidth) / 2.f);
        offset = Math.max(0, offset);

        outRect.set(offset, verticalSpacing / 2, offset, verticalSpacing / 2);
    }
}
