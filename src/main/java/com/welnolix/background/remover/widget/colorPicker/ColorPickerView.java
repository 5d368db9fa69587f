/*
 * Draws a magnifier-style marker at the last touch point: a blurred shadow, a white outer ring, an
 * inner ring in pickedColor and a white centre dot. Single-pointer touches are clamped into the
 * view, stored in touchPoint, passed to the listener according to their action, and then redrawn.
 * pickedColor is set from outside. Nothing is drawn until the first handled touch.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.background.remover.util.DisplayUtils;

public class ColorPickerView extends View {

    public ColorPickerListener listener;
    public Point touchPoint;
    /**
     * -1 as an ARGB int is opaque white.
     */
    public int pickedColor = -1;

    private float outerRadius = DisplayUtils.dpToPx(50);
    private float innerRadius = DisplayUtils.dpToPx(10);
    private float strokeWidth = DisplayUtils.dpToPx(2);
    private float borderWidth = DisplayUtils.dpToPx(10);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(100);
        shadowPaint.setMaskFilter(new BlurMaskFilter(DisplayUtils.dpToPx(1), BlurMaskFilter.Blur.NORMAL));

        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchPoint == null) {
            return;
        }
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(strokeWidth + borderWidth + 1);
        // The shadow stroke is 12dp plus 1px wide, centred at 50 - 1 - 5 = 44dp, so it lies under
        // the rings, which span 38–50dp.
        canvas.drawCircle(touchPoint.x, touchPoint.y, outerRadius - strokeWidth / 2f - borderWidth / 2f, shadowPaint);
        shadowPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(touchPoint.x, touchPoint.y, innerRadius, shadowPaint);

        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth + borderWidth);
        // The white ring is 12dp wide and centred at 44dp, so it covers 38–50dp.
        canvas.drawCircle(touchPoint.x, touchPoint.y, outerRadius - (strokeWidth + borderWidth) / 2f, ringPaint);

        ringPaint.setColor(pickedColor);
        ringPaint.setStrokeWidth(borderWidth);
        // The colour ring is 10dp wide and centred at 50 - 5 - 2 = 43dp, so it covers 38–48dp.
        // This leaves a 2dp white edge from 48 to 50dp.
        canvas.drawCircle(touchPoint.x, touchPoint.y, outerRadius - borderWidth / 2f - strokeWidth, ringPaint);

        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
        canvas.drawCircle(touchPoint.x, touchPoint.y, innerRadius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events are refused, and returning false also skips the redraw.
        if (event.getPointerCount() >= 2) {
            return false;
        }
        // Without a listener every event is refused, so the view never tracks a gesture.
        if (listener == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        if (x < 0) {
            x = 0;
        }
        // Positions past the edge go to the last pixel. For example, with width 300, x = 320
        // becomes 299.
        if (x > getWidth()) {
            x = getWidth() - 1;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > getHeight()) {
            y = getHeight() - 1;
        }

        touchPoint = new Point((int) x, (int) y);

        // Masking strips the pointer index. Actions not listed here still update touchPoint and
        // trigger a redraw.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                listener.onPointDown(touchPoint);
                break;

            case MotionEvent.ACTION_UP:
                listener.onPointUp(touchPoint);
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onPointMove(touchPoint);
                break;
        }

        invalidate();
        return true;
    }

    public interface ColorPickerListener {
        void onPointUp(Point point);
        void onPointMove(Point point);
        void onPointDown(Point point);
    }
}
