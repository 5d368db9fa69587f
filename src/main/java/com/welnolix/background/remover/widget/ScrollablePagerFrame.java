/*
 * Hosts a NoScrollViewPager that fills the frame and lets callers switch swiping on or off. The
 * three-argument constructor builds the pager through the EditView cast, turns swiping on, starts
 * at page 0 and adds it as the frame's only child.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.view.ViewGroup;

import com.welnolix.background.remover.widget.viewpager.NoScrollViewPager;

public abstract class ScrollablePagerFrame<T extends NoScrollViewPager> extends FrameLayout {
    protected T pager;

    /**
     * Needs pager to be set; only the three-argument constructor assigns it.
     */
    public void setScrollable(boolean scrollable) {
        pager.setSwipeEnabled(scrollable);
    }

    public ScrollablePagerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public ScrollablePagerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // EditView is the only subclass; the pager is built for it here
        EditView view = (EditView) this;
        (view.pager = new NoScrollViewPager(view.getContext())).setSwipeEnabled(true);
        view.pager.setCurrentItem(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.pager.setLayoutParams(params);
        // The field is set through the cast view and again as T, so both refer to the one pager
        // added here.
        addView(pager = (T) view.pager);
    }

    public interface PageSelectListener {
        void onPageSelected(int position);
    }
}
