/*
 * Pages a project's boards through a ViewPager, taking each page view from CanvasCache and binding
 * it to the board at that index. Removed pages go back to the cache for reuse. When a page becomes
 * primary, its canvas is resized and re-laid out, kept as the current view, and the item listener
 * is told the new position. Setting the empty flag makes the pager report no pages.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;

public class BoardPagerAdapter extends BasePagerAdapter {

    private PxCanvasView currentView;
    private ItemListener listener;

    public BoardPagerAdapter(Context context, Project project, BoardRenderer renderer, int width, int height, ItemPickListener factory, ItemListener listener) {
        this.context = context;
        this.project = project;
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        this.viewFactory = factory;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only BoardItemView pages are created here, so any other object is ignored.
        if (!(object instanceof BoardItemView)) return;
        BoardItemView itemView = (BoardItemView) object;
        container.removeView(itemView);

        // The view is returned to the shared cache after leaving the container, so instantiateItem
        // can reuse it.
        CanvasCache.getInstance().recycle(itemView);
        // Clears the held canvas only in empty mode, where no page should stay current.
        if (empty) {
            currentView = null;
        }
        Logger.debugLog("===ppp", "destroyItem...");
    }

    @Override
    public int getCount() {
        // Reports zero pages while empty even if the project still holds boards.
        return empty ? 0 : project.boards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BoardItemView itemView = CanvasCache.getInstance().obtain(context, viewFactory);
        // position indexes project.boards directly, so getCount must match that list's size.
        itemView.bindBoard(project.boards.get(position), renderer, width, height, false);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this often for the same page; the guard keeps layout and onPageSelected
        // to one run per position change.
        if (currentPosition == position) return;
        if (!(object instanceof BoardItemView)) return;

        PxCanvasView view = ((BoardItemView) object).getBoardView();
        currentView = view;
        if (currentView != null) {
            currentView.setViewSize(width, height);
            currentView.updateLayout();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
        currentPosition = position;
        Logger.debugLog("===hhh", "setPrimaryItem");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == object;
    }

    public PxCanvasView getCurrentView() {
        return currentView;
    }

    public interface ItemListener {
        void onPageSelected(int position);
    }
}
