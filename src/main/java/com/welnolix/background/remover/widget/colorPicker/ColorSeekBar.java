/*
 * Horizontal slider drawn as a rounded bar across the middle fifth of the view height, with a
 * thumb bitmap on top. In normal mode the bar is a two-colour gradient from setColors, optionally
 * laid over a border in the thumb colour. In overlay mode it is a 360-step hue gradient covered by
 * the thumb colour at setOverlayAlpha's alpha. Touches turn x into a 0–1 progress and report it
 * with fromUser true. setProgress moves the thumb from code and reports with fromUser false.
 * onSizeChanged lays out the bar, and progress only maps to a real position after it has run.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.DisplayUtils;

public class ColorSeekBar extends View {

    private final Paint barPaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final Path barPath = new Path();
    private Bitmap thumbBitmap;
    private LinearGradient barGradient;
    private LinearGradient overlayGradient;
    private float barLeft, barTop, barRight, barBottom;
    private float barWidth, barHeight;
    private float thumbWidth, centerY;
    /**
     * progress is a 0–1 fraction of the bar, and progressX is the thumb centre in pixels.
     */
    private float progressX, progress;
    /**
     * 0 is fully transparent, so the default gradient fades in from nothing to black.
     */
    private int startColor = 0;
    private int endColor = Color.BLACK;
    private boolean showBorder = false;
    /**
     * 0–255 alpha of the thumb-colour layer drawn over the hue bar in overlay mode.
     */
    private int alpha = 255;
    private int thumbColor = Color.WHITE;
    private SeekBarListener listener;
    private final Paint thumbBitmapPaint = new Paint();
    private boolean overlayMode = false;
    /**
     * 2dp inset on the left and right ends of the bar.
     */
    private int padding;
    private Context context;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        padding = DisplayUtils.dpToPx(2f);
        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_color_adjust_brightness_1);

        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(thumbColor);

        thumbBitmapPaint.setAntiAlias(true);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setOverlayAlpha(float alpha) {
        this.alpha = (int) (alpha * 255);
        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.min(1.0f, Math.max(0.0f, progress));
        // With barWidth 200, padding 4 and progress 0.25, progressX = 54. Before layout barWidth
        // is 0, and onSizeChanged later recomputes the position from the stored progress.
        progressX = barWidth * progress + padding;
        SeekBarListener l = listener;
        if (l != null) {
            l.onProgressChanged(progressX, progress, false);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes the bitmap again if onDetachedFromWindow recycled it, so the view can be
        // reattached.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_color_adjust_brightness_1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!overlayMode) {
            if (showBorder) {
                // The border is drawn with the same path under the bar at full alpha, so it shows
                // wherever the bar gradient is transparent.
                thumbPaint.setAlpha(255);
                canvas.drawPath(barPath, thumbPaint);
            }

            // Rebuilt on every draw so the latest setColors takes effect. REPEAT tiles the
            // gradient past its end point.
            barGradient = new LinearGradient(
                    barLeft, barTop, barWidth + DisplayUtils.dpToPx(2f), barHeight,
                    startColor, endColor,
                    Shader.TileMode.REPEAT
            );
            barPaint.setShader(barGradient);
            canvas.drawPath(barPath, barPaint);
        } else {
            // The hue stops never change, so this gradient is built only once.
            if (overlayGradient == null) {
                int[] colors = new int[360];
                float[] positions = new float[360];
                for (int i = 0; i <= 359; i++) {
                    float k = i;
                    colors[i] = Color.HSVToColor(new float[]{k, 1f, 1f});
                    positions[i] = k * (1f / 360f);
                }
                overlayGradient = new LinearGradient(barLeft, barTop, barWidth + DisplayUtils.dpToPx(2f), barHeight, colors, positions, Shader.TileMode.REPEAT);
            }

            barPaint.setShader(overlayGradient);
            canvas.drawPath(barPath, barPaint);

            thumbPaint.setAlpha(alpha);
            canvas.drawPath(barPath, thumbPaint);
        }

        // Keeps the thumb centre within the bar ends, letting the thumb overhang each end by 3dp.
        // With padding 6px, a 60px thumb and 3dp = 9px, the lowest value is 6 + 30 - 9 = 27.
        progressX = Math.max(progressX, padding + (thumbWidth / 2) - DisplayUtils.dpToPx(3f));
        progressX = Math.min(progressX, barRight - (thumbWidth / 2) + DisplayUtils.dpToPx(3f));

        // The bitmap is drawn at its natural size, centred on (progressX, centerY).
        canvas.drawBitmap(thumbBitmap, progressX - thumbWidth / 2f, centerY - thumbWidth / 2f, thumbBitmapPaint);

        // Clears the shader set above. The next draw sets one again.
        barPaint.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap width is used for both dimensions of the thumb, so the bitmap must already be
        // decoded when the view is laid out.
        thumbWidth = thumbBitmap.getWidth();
        // The position follows the current progress; onDraw clamps it before drawing.
        progressX = (w - 2 * padding) * progress + padding;
        centerY = h / 2f;
        barLeft = padding;
        // The bar spans 40–60% of the height. For h = 50 the bar runs from 20 to 30, and the
        // corner radius 5 makes it a pill.
        barTop = h * 0.4f;
        barRight = w - padding;
        barBottom = h * 0.6f;
        barWidth = barRight - barLeft;
        barHeight = barBottom - barTop;
        barPath.addRoundRect(barLeft, barTop, barRight, barBottom, barHeight / 2f, barHeight / 2f, Path.Direction.CCW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        progressX = event.getX();
        // With padding 6, barWidth 288 and x = 150, progress = 144 / 288 = 0.5. Touches left of
        // the bar give 0 and touches right of it give 1.
        progress = Math.min(1.0f, Math.max(0.0f, (progressX - padding) / barWidth));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SeekBarListener l = listener;
                if (l != null) {
                    l.onTouchStart(progress);
                    l.onProgressChanged(progressX, progress, true);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                SeekBarListener l1 = listener;
                if (l1 != null) {
                    l1.onProgressChanged(progressX, progress, true);
                }
                invalidate();
                break;
            // Up reports only onTouchEnd. The last progress was already sent by the move or down
            // event before it.
            case MotionEvent.ACTION_UP:
                SeekBarListener l2 = listener;
                if (l2 != null) {
                    l2.onTouchEnd();
                }
                break;
        }
        // Always consuming the event keeps move and up events arriving after down.
        return true;
    }

    public interface SeekBarListener {
        void onTouchEnd();

        void onProgressChanged(float progressX, float progress, boolean fromUser);

        void onTouchStart(float progress);
    }
}
