/*
 * Decides on each touch whether the parent may intercept. The list keeps the gesture while it can
 * still scroll horizontally in the drag direction and hands it back otherwise.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAtVp2 extends RecyclerView {
    private int downX;
    
    public RecyclerViewAtVp2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                //记录当前X坐标
                downX = (int)ev.getX();
                // The parent is blocked on down so the first moves reach this list.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int)ev.getX();
                // deltaX is positive when the finger moves left. A down at 300 and a move to 250
                // give 50, which asks whether the list can scroll toward its end.
                int deltaX = downX - endX;
                boolean canScroll = canScrollHorizontally(deltaX);
                getParent().requestDisallowInterceptTouchEvent(canScroll);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
