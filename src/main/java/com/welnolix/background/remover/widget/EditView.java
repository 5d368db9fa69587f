package com.welnolix.background.remover.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.viewpager.NoScrollViewPager;

/**
 * Edit area that shows one drawing board per pager page; paging is driven through setCurrentPage
 * instead of by swiping.
 */
public class EditView extends ScrollablePagerFrame<NoScrollViewPager> {

    private BoardPagerAdapter session;

    PageSelectListener listener;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Returns null until setupSession has run at least once.
     */
    public PxCanvasView getEditPanel() {
        if (session == null) return null;
        return session.getCurrentCanvasView();
    }

    public void setupSession(Project project,
                             BoardRenderer renderer,
                             ItemPickListener listener,
                             PageSelectListener pageSelectListener) {
        // The first call builds the adapter; later calls keep the same adapter and re-attach it so
        // the pages redraw from the project.
        if (session == null) {
            this.listener = null;
            session = new BoardPagerAdapter(getContext(), project, renderer, getWidth(), getHeight(), listener, new BoardPagerAdapter.ItemListener() {
            });
            pager.w(session);
        } else {
            session.empty = false;
            if (session != null) {
                // The position is read before the adapter is re-set, because re-setting can move
                // the pager; restoring it afterwards keeps the user on the same page.
                int currentPosition = pager.h();
                pager.w(session);
                // Setting -1 makes the adapter treat every page as not yet current, so reload does
                // not skip the page already showing.
                session.currentPosition = -1;
                session.reload();
                pager.x(currentPosition);
            }
        }
    }


    public void undo() {
        if (session == null) return;
        PxCanvasView canvasView = session.getCurrentCanvasView();
        if (canvasView == null) {
            return;
        }
        canvasView.refreshEditViews();
    }

    public void redo() {
        if (session == null) return;
        PxCanvasView canvasView = session.getCurrentCanvasView();
        if (canvasView == null) {
            return;
        }
        canvasView.updateLayout();
    }

    public void setCurrentPage(int target) {
        // Moving only when the target differs avoids a redundant page change and its callbacks.
        if (pager != null && session != null && pager.h() != target) {
            pager.x(target);
        }
    }
}
