/*
 * Horizontal spacing for a single-row list: neighbors each give half the spacing, and the first
 * and last items get the given outer edges on their outer side instead.
 */
package com.welnolix.background.remover.adapter.g;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int leftEdge;
    private int rightEdge;
    private boolean includeEdge;

    public ListSpacingItemDecoration(int space, int leftEdge, int rightEdge) {
        super();

        this.spacing = space;
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;

        // Edges are always on, since the flag is private and set only here.
        includeEdge = true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);

        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() == null) {
            return;
        }
        int itemCount = parent.getAdapter().getItemCount();

        // With one item, position 0 is also the last, but this branch wins, so its right side gets
        // spacing / 2 rather than rightEdge. A view with no adapter position (-1) falls to the
        // middle case.
        if (position == 0) {
            if (includeEdge) {
                outRect.left = leftEdge;
            } else {
                outRect.left = 0;
            }
            outRect.right = spacing / 2;
        } else if (position == itemCount - 1) {
            outRect.left = spacing / 2;
            if (includeEdge) {
                outRect.right = rightEdge;
            } else {
                outRect.right = 0;
            }
        } else {
            // Example: spacing 20 gives 10 on each side, so two neighbors sit 20 apart; an odd
            // spacing loses 1 px.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
