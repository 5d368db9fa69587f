/*
 * A ViewPager whose finger swiping is off until setSwipeEnabled(true) is called, while code can
 * still change pages; a one-argument page change always animates.
 */
package com.welnolix.background.remover.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts false, so both touch handlers return false and drags cannot move pages until this is
     * set to true.
     */
    private boolean swipeEnabled = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // At item 0 with no child views there is no page to drag, so the event is neither
        // intercepted nor consumed, whatever the swipe flag.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Turns every one-argument call into a smooth scroll; pass false to the two-argument form
        // to jump without animation.
        super.setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
