/*
 * Hosts the editing boards in the NoScrollViewPager inherited from ScrollablePagerFrame and gives
 * callers the canvas of the current page. setupSession builds the BoardPagerAdapter on the first
 * call and only re-attaches it afterwards. getEditPanel, invalidateAll and refreshPreview do
 * nothing until that first call. Page changes reported by the adapter are forwarded to the stored
 * PageSelectListener.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.viewpager.NoScrollViewPager;

public class EditView extends ScrollablePagerFrame<NoScrollViewPager> {

    private BoardPagerAdapter pagerAdapter;

    PageSelectListener listener;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PxCanvasView getEditPanel() {
        if (pagerAdapter == null) return null;
        return pagerAdapter.getCurrentView();
    }

    public void setupSession(Project project,
                             BoardRenderer renderer,
                             ItemPickListener listener,
                             PageSelectListener pageSelectListener) {
        if (pagerAdapter == null) {
            this.listener = pageSelectListener;
            // The frame's current width and height are passed only here; later calls do not
            // rebuild the adapter with new sizes.
            pagerAdapter = new BoardPagerAdapter(getContext(), project, renderer, getWidth(), getHeight(), listener, new BoardPagerAdapter.ItemListener() {
                @Override
                public void onPageSelected(int position) {
                    if (EditView.this.listener != null) EditView.this.listener.onPageSelected(position);
                }
            });
            pager.setAdapter(pagerAdapter);
        } else {
            // On later calls the project, renderer and both listeners passed in are not used. The
            // existing adapter is set again, and the previous page index is restored afterwards.
            pagerAdapter.empty = false;
            if (pagerAdapter != null) {
                int currentPosition = pager.getCurrentItem();
                pager.setAdapter(pagerAdapter);
                pagerAdapter.currentPosition = -1;
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(currentPosition);
            }
        }
    }


    public void invalidateAll() {
        if (pagerAdapter == null) return;
        PxCanvasView canvasView = pagerAdapter.getCurrentView();
        if (canvasView == null) {
            return;
        }
        canvasView.refreshEditViews();
    }

    public void refreshPreview() {
        if (pagerAdapter == null) return;
        PxCanvasView canvasView = pagerAdapter.getCurrentView();
        if (canvasView == null) {
            return;
        }
        canvasView.updateLayout();
    }

    public void setCurrentPage(int target) {
        // The page changes only when the target differs, so the page already shown is not selected
        // again.
        if (pager != null && pagerAdapter != null && pager.getCurrentItem() != target) {
            pager.setCurrentItem(target);
        }
    }
}
