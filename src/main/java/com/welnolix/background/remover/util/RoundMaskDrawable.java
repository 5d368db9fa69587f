/*
 * Draws a wrapped drawable and then erases the corners outside a rounded rectangle, giving a
 * rounded-corner version of any drawable. applyRoundBackground is the only place here that sets
 * radius, so a drawable built through the constructor alone keeps radius 0 and clears nothing.
 * Alpha, color filter and opacity pass straight to the wrapped drawable.
 */
package com.welnolix.background.remover.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 可以给子元素加上圆角的 Drawable
 */
public class RoundMaskDrawable extends Drawable {
    private Drawable content;
    private Paint paint;
    private float radius;
    private Path path;
    private PorterDuffXfermode xfermode;

    public RoundMaskDrawable(Drawable content) {
        this.content = content;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        path = new Path();
    }

    public static void applyRoundBackground(View view, float radius, int color) {
        RoundMaskDrawable drawable = new RoundMaskDrawable(new ColorDrawable(color));
        drawable.radius = radius;
        view.setBackground(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        content.setBounds(getBounds());

        // Drawing into an offscreen layer lets CLEAR erase only this drawable's pixels, not what
        // the view already drew beneath it.
        int layer = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), paint, Canvas.ALL_SAVE_FLAG);
        content.draw(canvas);

        paint.setXfermode(xfermode);
        path.reset();
        // The full rectangle drawn clockwise and the rounded rectangle drawn counter-clockwise
        // cancel under the default winding fill. Only the four corner regions are left, and CLEAR
        // then erases them.
        path.addRect(0, 0, getBounds().width(), getBounds().height(), Path.Direction.CW);
        path.addRoundRect(0, 0, getBounds().width(), getBounds().height(), radius, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);

        // The same paint goes to saveLayer on the next draw. If it were left as CLEAR, the whole
        // layer would be erased when it is composited.
        paint.setXfermode(null);

        canvas.restoreToCount(layer);
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return content.getOpacity();
    }
}
