/*
 * Draws a filled circle centred in the view over a background colour, softened by an inner blur
 * whose strength depends on blurLevel, inside a rounded outline. The blur filter is cached and
 * rebuilt on the next draw after a setter clears it.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.util.DisplayUtils;

public class PaintPreviewView extends View {
    private int alpha = 255;
    private int blurLevel;
    private MaskFilter blurFilter;

    private int color = Color.parseColor("#3338ee");
    private int backgroundColor = 0xCC000000;
    private Paint paint;
    private int radius;
    /**
     * Read by RoundOutlineProvider for the outline; both stay 0 until the first onSizeChanged.
     */
    int width;
    int height;

    int cornerRadius;

    public PaintPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = DisplayUtils.dpToPx(5.0F);
        // Width and height are still 0 here, so the radius starts at 1 until onSizeChanged sets
        // it.
        radius = Math.max(Math.min(width, height) / 2, 1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        setClipToOutline(true);
        setOutlineProvider(new RoundOutlineProvider(this));
    }

    public PaintPreviewView setPaintAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public PaintPreviewView setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
        this.blurFilter = null;
        return this;
    }

    public PaintPreviewView setRadius(int radius) {
        this.radius = radius;
        this.blurFilter = null;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setAlpha(255);
        if (blurFilter == null) {
            // BlurMaskFilter rejects a radius of 0 or less, hence the 0.01 floor. The other bounds
            // are 1 and three quarters of radius, so a radius of 40 gives an upper bound of 30.
            blurFilter = new BlurMaskFilter(
                    Math.max(AppHelper.lerpPercent(100 - blurLevel, 1.0f, radius * 3.0f / 4.0f), 0.01f),
                    BlurMaskFilter.Blur.INNER);
        }
        paint.setMaskFilter(blurFilter);
        paint.setAlpha(this.alpha);

        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // A 200 by 120 view gives a radius of 60; the max keeps it at 1 or more.
        radius = Math.max(Math.min(width, height) / 2, 1);
    }
}
