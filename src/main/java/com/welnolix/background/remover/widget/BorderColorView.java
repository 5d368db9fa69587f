/*
 * Draws a filled rounded-rectangle ring. The ring is an outer rounded rect covering the whole
 * view, minus an inner rounded rect inset by the stroke width, and each rect has its own corner
 * radius. The constructor reads sizes and color from XML attributes, the ring path is rebuilt
 * whenever the size changes, and the path is filled on every draw.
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

public class BorderColorView extends View {

    private float innerRadius;
    private float outerRadius;
    private float strokeWidth;

    private int color = Color.WHITE;
    private Paint paint;

    private Path innerPath;
    private Path outerPath;
    private Path ringPath;

    public BorderColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        innerPath = new Path();
        outerPath = new Path();
        ringPath = new Path();
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleables.ATTRS_FIRST);
            // Indexes follow the order of the attributes in Styleables.ATTRS_FIRST.
            innerRadius = ta.getDimension(2, 0);
            outerRadius = ta.getDimension(3, 0);
            strokeWidth = ta.getDimension(0, 0);
            color = ta.getColor(1, Color.WHITE);
            ta.recycle();
        }
        // At construction the view usually has zero width and height, so this first path is
        // degenerate; onSizeChanged rebuilds it with the real size.
        updatePath();
    }

    private void updatePath() {
        innerPath.reset();
        innerPath.addRoundRect(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, innerRadius, innerRadius, Path.Direction.CW);
        outerPath.reset();
        outerPath.addRoundRect(0, 0, getWidth(), getHeight(), outerRadius, outerRadius, Path.Direction.CW);
        ringPath.reset();
        // DIFFERENCE keeps only the area inside outerPath and outside innerPath; for example, a
        // 100x60 view with stroke 4 leaves a 4px band around a 92x52 hole.
        ringPath.op(outerPath, innerPath, Path.Op.DIFFERENCE);
    }

    protected void onDraw(Canvas canvas) {
        // Setting the color here is what applies the attribute color, since the paint was set to
        // white before the attributes were read.
        paint.setColor(color);
        canvas.drawPath(ringPath, paint);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }
}
