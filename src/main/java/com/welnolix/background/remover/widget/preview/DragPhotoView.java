/*
 * Extends PhotoViewAttacher so a drag at unzoomed scale is reported as a swipe-to-dismiss gesture,
 * not a pan. Vertical movement builds up in totalDy and is passed to the DragListener on each
 * move. On finger up, the listener learns whether the total passed a quarter of the screen height.
 * When zoomed in, drags pan as usual.
 */
package com.welnolix.background.remover.widget.preview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.util.DisplayUtils2;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DragPhotoView extends PhotoViewAttacher {
    private DragListener listener;

    private float totalDy;
    private boolean dragging = false;
    /**
     * Read once when the class loads: a quarter of the screen height in pixels.
     */
    private static final float DISMISS_DISTANCE = DisplayUtils2.getScreenHeight() / 4f;

    public DragPhotoView(ImageView imageView) {
        super(imageView);
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // at base scale a drag moves the image vertically instead of panning it
        if (AppHelper.nearlyEqual(getScale(), 1f) || dragging) {
            dragging = true;
            // Only the vertical part is summed, so horizontal movement has no effect during a drag
            // gesture.
            totalDy += dy;
            if (listener != null) listener.onDrag(totalDy);
        } else {
            super.onDrag(dx, dy);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The total is cleared on every finger up, even if no drag was in progress, so the
            // next gesture starts from zero.
            float tdy = totalDy;
            totalDy = 0;
            if (dragging) {
                dragging = false;
                if (listener != null) {
                    // The up event is consumed here, so the base attacher never sees the end of a
                    // drag it was not handling; with no listener it falls through.
                    listener.onDragEnd(Math.abs(tdy) > DISMISS_DISTANCE);
                    return true;
                }
            }
        }
        return super.onTouch(v, ev);
    }

    public interface DragListener {
        void onDragEnd(boolean dismiss);

        void onDrag(float totalDy);
    }
}
