/*
 * Draws centering marks across its own bounds in the theme color. When the vertical flag is set,
 * it draws two tickLength-long lines down the middle, one from the top edge and one from the
 * bottom. When the horizontal flag is set, it draws two lines across the middle, one from each
 * side edge.
 */
package com.welnolix.background.remover.widget.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.DisplayUtils2;

public class GuideLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Tick length of 50 dp and stroke width of 2 dp, converted to pixels once per view.
     */
    private final int tickLength = DisplayUtils2.dpToPx(50.0f);
    private final int strokeWidth = DisplayUtils2.dpToPx(2.0f);
    private boolean horizontalGuide;
    private boolean verticalGuide;

    public GuideLineView(Context context) {
        super(context, null, 0);

        paint.setColor(getResources().getColor(R.color.colorTheme));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setHorizontalGuide(boolean enabled) {
        // Redraws only when the flag actually changes, since updateGuides sets both flags on every
        // touch update.
        if (horizontalGuide == enabled) {
            return;
        }
        horizontalGuide = enabled;
        invalidate();
    }

    public void setVerticalGuide(boolean enabled) {
        if (verticalGuide == enabled) {
            return;
        }
        verticalGuide = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        if (verticalGuide) {
            canvas.drawLine(w / 2, 0, w / 2, 0 + tickLength, paint);
            canvas.drawLine(w / 2, h, w / 2, h - tickLength, paint);
        }
        if (horizontalGuide) {
            canvas.drawLine(0, h / 2, 0 + tickLength, h / 2, paint);
            canvas.drawLine(w - tickLength, h / 2, w, h / 2, paint);
        }
    }
}
