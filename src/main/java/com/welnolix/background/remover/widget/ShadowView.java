/*
 * Paints a soft shadow: a rounded rectangle inset from every edge, blurred with a normal blur and
 * drawn in a software layer. Inset and corner radius may come from styled attributes.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.background.remover.Styleables;
import com.welnolix.background.remover.util.DisplayUtils2;

public class ShadowView extends View {
    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private int shadowColor = 0xCCCCCCCC;

    private int inset = DisplayUtils2.dpToPx(5.0F);

    /**
     * Initialised from the default 5 dp inset, before any attribute is read.
     */
    private int shadowRadius = inset;

    private int cornerRadius = 0;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL);
        // The blur radius is fixed here at twice shadowRadius, 10 dp, so an inset taken from
        // attributes does not change it.
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius * 2f, BlurMaskFilter.Blur.NORMAL));
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.ATTRS_THIRD);
            cornerRadius = a.getDimensionPixelOffset(1, 0);
            inset = a.getDimensionPixelOffset(0, inset);
            a.recycle();
        }
        // Hardware-accelerated drawing does not apply mask filters on every API level, so the
        // software layer keeps the blur visible.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(inset, inset, viewWidth - inset, viewHeight - inset,
                cornerRadius, cornerRadius,
                paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
