/*
 * Clips the children of a relative layout to the shape of a stretched nine-patch chat bubble. The
 * constructor sizes the bubble from the screen and picks one of two bubble images from the view's
 * tag. setScale reshapes the bubble to an aspect ratio, and dispatchDraw draws the children into
 * an offscreen layer before masking them with the bubble.
 */
package com.welnolix.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welnolix.background.remover.R;

public class BubbleMaskFrame extends RelativeLayout {

    public int bubbleWidth;
    public int bubbleHeight;

    private Bitmap bubbleBitmap;

    private Paint redPaint;
    private Paint maskPaint;

    private int maxBubbleWidth;
    private int quarterHeight;

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        // Bounds the bubble to half the screen width and a quarter of its height; a 1080x1920
        // screen gives 540 and 480.
        maxBubbleWidth = screenWidth / 2;
        quarterHeight = screenHeight / 4;
        bubbleHeight = quarterHeight;
        bubbleWidth = maxBubbleWidth;

        // The tag comes from the layout's android:tag and must be an integer string, since
        // parseInt throws on null or text; 0 selects the first bubble, any other number the
        // second.
        int type = Integer.parseInt((String) getTag());
        if (type == 0) {
            bubbleBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.chat_bubble1);
        } else {
            bubbleBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.chat_bubble2);
        }

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        maskPaint = new Paint();
        // DST_IN keeps already drawn pixels only where the bubble image is opaque, which turns the
        // bubble into a mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The ratio is width over height. With 540 and 480, ratio 2 gives 540x270, ratio 0.5 gives
     * 240x480, and zero or negative becomes 1, giving 480x480.
     */
    public void setScale(double ratio) {
        if (ratio <= 0) {
            ratio = 1;
        }
        if (ratio > 1) {
            bubbleWidth = maxBubbleWidth;
            bubbleHeight = (int) (bubbleWidth / ratio);
        } else {
            bubbleHeight = quarterHeight;
            bubbleWidth = (int) (bubbleHeight * ratio);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children go into their own layer so the DST_IN mask cuts only them, not what lies
        // beneath.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // The bubble stretches from the top-left corner to the current size, and the nine-patch
        // chunk keeps its corners unscaled.
        Rect rect = new Rect(0, 0, bubbleWidth, bubbleHeight);
        NinePatch patch = new NinePatch(bubbleBitmap, bubbleBitmap.getNinePatchChunk(), null);

        patch.draw(canvas, rect, maskPaint);
    }

}
