package com.welnolix.background.remover.magnifier;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.util.DisplayUtils;

/**
 * The eraser's loupe: a round view in a top corner of the screen showing the captured frame
 * enlarged around the brush point. show() sets the point and makes it active; while it is active
 * each rendered frame is captured (captureFrom) and drawn (update). It moves to the other top
 * corner when the finger comes near it.
 */
public class MagnifierController {
    private static final float ZOOM = 2f;

    private final Activity activity;
    private final int size = DisplayUtils.dpToPx(120);
    private final int margin = DisplayUtils.dpToPx(10);
    private LoupeView loupe;
    private Bitmap frame;
    private float viewX, viewY;
    private boolean active;

    public MagnifierController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Draws the view into the frame bitmap. A TextureView draws nothing into a software canvas,
     * so its current image is drawn over it through the transforms of the views between it and
     * the root.
     */
    public void captureFrom(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            BitmapUtil.recycleBitmap(frame);
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(frame);
        root.draw(canvas);
        drawTextures(canvas, root, root);
    }

    private void drawTextures(Canvas canvas, View root, View view) {
        if (view instanceof TextureView && ((TextureView) view).isAvailable()) {
            Bitmap bitmap = ((TextureView) view).getBitmap();
            if (bitmap == null) return;
            Matrix m = new Matrix();
            for (View v = view; v != root; v = (View) v.getParent()) {
                m.postConcat(v.getMatrix());
                View parent = (View) v.getParent();
                m.postTranslate(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            }
            canvas.drawBitmap(bitmap, m, null);
            bitmap.recycle();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    drawTextures(canvas, root, group.getChildAt(i));
                }
            }
        }
    }

    public void update() {
        if (loupe != null) loupe.invalidate();
    }

    /**
     * windowX/Y is the point on screen, used to keep the loupe away from the finger; viewX/Y is
     * the same point in the captured view, the centre of what is enlarged.
     */
    public void show(float windowX, float windowY, float viewX, float viewY) {
        this.viewX = viewX;
        this.viewY = viewY;
        active = true;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (loupe == null) {
            loupe = new LoupeView();
            content.addView(loupe, new FrameLayout.LayoutParams(size, size));
        }
        int[] loc = new int[2];
        content.getLocationInWindow(loc);
        boolean nearLeft = windowX - loc[0] < margin * 2 + size && windowY - loc[1] < margin * 2 + size;
        loupe.setX(nearLeft ? content.getWidth() - size - margin : margin);
        loupe.setY(margin);
        loupe.setVisibility(View.VISIBLE);
        loupe.invalidate();
    }

    public void hide() {
        active = false;
        if (loupe != null) loupe.setVisibility(View.GONE);
    }

    public boolean isActive() {
        return active;
    }

    public void release() {
        hide();
        if (loupe != null && loupe.getParent() != null) {
            ((ViewGroup) loupe.getParent()).removeView(loupe);
        }
        loupe = null;
        BitmapUtil.recycleBitmap(frame);
        frame = null;
    }

    private class LoupeView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path clip = new Path();

        LoupeView() {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = getWidth() / 2f;
            clip.reset();
            clip.addCircle(r, r, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawColor(Color.LTGRAY);
            if (frame != null && !frame.isRecycled()) {
                canvas.save();
                canvas.translate(r, r);
                canvas.scale(ZOOM, ZOOM);
                canvas.translate(-viewX, -viewY);
                canvas.drawBitmap(frame, 0, 0, null);
                canvas.restore();
            }
            canvas.restore();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DisplayUtils.dpToPx(2));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(r, r, r - paint.getStrokeWidth() / 2, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(r, r, DisplayUtils.dpToPx(3), paint);
        }
    }
}
