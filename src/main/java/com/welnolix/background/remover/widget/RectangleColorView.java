/*
 * Draws a rounded rectangle filled with fillColor and, while the view is selected, a ring of
 * strokeColor of width strokeWidth around it. Corner radii come from styled attributes or from one
 * value passed to setCornerRadius. They are stored as the eight values Path.addRoundRect takes.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.background.remover.Styleables;
import com.welnolix.background.remover.util.DisplayUtils;

public class RectangleColorView extends View {
    private final float defaultRadius;
    private Path path;
    private Path clipPath;
    /**
     * Pairs in Path.addRoundRect order: top-left, top-right, bottom-right and bottom-left, each as
     * x then y.
     */
    private float[] radii;
    private float[] innerRadii;
    private float radius;
    private Paint paint;
    private int strokeWidth;
    protected int fillColor;
    protected int strokeColor;

    public RectangleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultRadius = DisplayUtils.dpToPxFloat(3.0F);
        path = new Path();
        clipPath = new Path();
        radii = new float[8];
        innerRadii = new float[8];
        radius = DisplayUtils.dpToPx(3.0F);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Without attributes the radii, strokeWidth and both colours stay 0, so the corners are
        // square and the colours fully transparent.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.ATTRS_SECOND);
            // Each corner's x and y radii are read from the same attribute with radius as the
            // fallback, so corners are circular; radius itself falls back to 3 dp.
            radius = a.getDimension(3, defaultRadius);
            radii[0] = a.getDimension(6, radius);
            radii[1] = a.getDimension(6, radius);
            radii[2] = a.getDimension(7, radius);
            radii[3] = a.getDimension(7, radius);
            radii[4] = a.getDimension(1, radius);
            radii[5] = a.getDimension(1, radius);
            radii[6] = a.getDimension(0, radius);
            radii[7] = a.getDimension(0, radius);

            strokeWidth = a.getDimensionPixelOffset(5, DisplayUtils.dpToPx(1.0F));
            fillColor = a.getColor(2, Color.WHITE);
            strokeColor = a.getColor(4, Color.BLACK);
            a.recycle();
        }
    }

    public void setFillColor(int fill) {
        this.fillColor = fill;
        this.invalidate();
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        this.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        final boolean selected = isSelected();
        final int targetStrokeWidth;
        // When selected, the whole rounded rectangle is first painted in strokeColor, and the fill
        // drawn on top leaves a ring of strokeWidth showing at the edges.
        if (selected) {
            clipPath.reset();
            clipPath.addRoundRect(0, 0, getWidth(), getHeight(), radii, Path.Direction.CW);
            paint.setColor(strokeColor);
            canvas.drawPath(clipPath, paint);
            targetStrokeWidth = strokeWidth;
        } else {
            targetStrokeWidth = 0;
        }
        for (int i = 0; i < radii.length; i++) {
            // Inner radii shrink by the inset so they stay concentric, clamped at 0. A 9 px corner
            // with a 3 px stroke becomes 6 px, and a 2 px corner becomes 0.
            innerRadii[i] = Math.max(0, radii[i] - targetStrokeWidth);
        }
        path.reset();
        path.addRoundRect(
                targetStrokeWidth, targetStrokeWidth,
                getWidth() - targetStrokeWidth, getHeight() - targetStrokeWidth,
                innerRadii, Path.Direction.CW);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
