/*
 * Shows a bitmap in a full-screen popup that grows from a start rectangle to a centred fit, then
 * allows zoom, drag and tap to close it. show opens the popup from a zero-size point at the window
 * centre and wires a single-tap listener and a drag listener that both dismiss it. animateIn runs
 * after layout and stores the view size that animateOut later needs to shrink the photo back to
 * the rectangle. Dismissal recycles the bitmap and restores a transparent status bar on the
 * current activity. A watermark tab follows the photo's bottom-left corner only when enabled is
 * true.
 */
package com.welnolix.background.remover.widget.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.cutout.ActivityTracker;
import com.welnolix.background.remover.binding.ViewPreviewImageBinding;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ViewConstructor")
public class PreviewPopupView extends FrameLayout {
    /**
     * Package-visible so DismissListener can move the photo and fade the mask.
     */
    ViewPreviewImageBinding binding;
    private Rect rect;
    private boolean enabled;
    private Bitmap bitmap;
    /**
     * Null until animateIn runs; animateOut reads it and so must run after animateIn.
     */
    private Size size;
    /**
     * Package-visible so DismissListener can set its display matrix.
     */
    DragPhotoView controller;

    public PreviewPopupView(Context context, Bitmap bitmap, Rect rect, boolean enabled) {
        super(context);
        this.bitmap = bitmap;
        this.rect = rect;
        this.enabled = enabled;
        binding = ViewPreviewImageBinding.inflate(LayoutInflater.from(context),this,true);
        binding.photoView.setImageBitmap(bitmap);

        controller = new DragPhotoView(binding.photoView);
        binding.tabWatermark.setOnClickListener(v -> {
        });
        // Puts the tab 7 dp right of the image's left edge, clamped at 0, and 62 dp above its
        // bottom edge, clamped to screen height. For example, a left edge of -30 px puts the tab 7
        // dp from the screen edge.
        controller.setOnMatrixChangeListener(displayRect -> {
            if (!PreviewPopupView.this.enabled) return;
            float leftMargin = Math.max(0, displayRect.left);
            float bottomMargin = Math.min(DisplayUtils.getCachedScreenHeight(), displayRect.bottom);
            float left = leftMargin + DisplayUtils.dpToPx(7);
            float top = bottomMargin - DisplayUtils.dpToPx(62);
            binding.tabWatermark.setX(left);
            binding.tabWatermark.setY(top);
        });
        // Posted so getWidth and getHeight are measured before the first frame of the animation.
        post(this::animateIn);
    }

    /**
     * Closes the popup on a single tap after the shrink-out animation ends, and keeps the base
     * double-tap handling.
     */
    public static class DismissGestureListener extends DefaultOnDoubleTapListener {
        private PreviewPopupView view;
        private PopupWindow popup;

        public DismissGestureListener(PhotoViewAttacher attacher, PreviewPopupView view, PopupWindow
                popup) {
            super(attacher);
            this.view = view;
            this.popup = popup;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            animateOut(view, () -> {
                popup.dismiss();
            });
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Runs animateIn in reverse: centre and size go from the view centre and fitted crop back to
     * rect, and the mask fades from opaque to clear. The watermark tab is hidden first so it does
     * not float over the shrinking photo. The callback runs when the animation ends.
     */
    static void animateOut(PreviewPopupView view, ICallback callback) {
        CropRect crop = AppHelper.fitCenterOfSize(view.size.getWidth(), view.size.getHeight(), view.bitmap.getWidth() * 1.0f / view.bitmap.getHeight());
        PointF xs = new PointF(view.size.getWidth() / 2f, view.rect.centerX());
        PointF ys = new PointF(view.size.getHeight() / 2f, view.rect.centerY());
        PointF ws = new PointF(crop.width, view.rect.width());
        PointF hs = new PointF(crop.height, view.rect.height());
        view.binding.tabWatermark.setVisibility(INVISIBLE);
        UiUtils.animatePoints(new PointF(0, 100), 300, f -> {
            float cropX = AppHelper.lerpPercent(f, xs.x, xs.y);
            float cropY = AppHelper.lerpPercent(f, ys.x, ys.y);
            float w = AppHelper.lerpPercent(f, ws.x, ws.y);
            float h = AppHelper.lerpPercent(f, hs.x, hs.y);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
            // Margins are the top-left corner that puts the photo's centre at the interpolated
            // point; with w of 400 and cropX of 540, leftMargin is 340.
            params.leftMargin = (int) (cropX - w / 2);
            params.topMargin = (int) (cropY - h / 2);
            view.binding.photoView.setLayoutParams(params);
            view.binding.maskView.setAlpha(1 - f / 100);
        }, unused -> callback.onCallback());
    }

    /**
     * Does nothing without a window, since the decor view supplies both the anchor and the start
     * point.
     */
    public static void show(Window window, Context context, Bitmap bm) {
        if (window == null) return;
        View rootView = window.getDecorView();
        Rect startBounds = new Rect();
        int centerX = rootView.getWidth() / 2;
        int centerY = rootView.getHeight() / 2;
        // A zero-size rect at the decor centre, so the photo grows out of a single point.
        startBounds.set(centerX, centerY, centerX, centerY);
        // enabled is false here, so the watermark listener returns at once and the tab is never
        // moved.
        PreviewPopupView view = new PreviewPopupView(context, bm, startBounds, false);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Clipping is off so the full-screen popup can also cover the system bar area.
        popup.setClippingEnabled(false);
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Frees the bitmap on every dismissal path: tap, drag, or dismiss from outside the
                // popup.
                view.release();
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                // Any failure, such as no tracked activity, is printed and not thrown, so
                // dismissal still finishes.
                try {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both listeners close the same popup, by tap or by drag past the threshold.
        view.controller.setOnDoubleTapListener(new PreviewPopupView.DismissGestureListener(view.controller, view, popup));
        view.controller.setDragListener(new DismissListener(view, popup));
    }

    /**
     * Records the view size, then animates the photo from rect to the centred crop fitting that
     * size with the bitmap's aspect ratio.
     */
    public void animateIn() {
        CropRect crop = AppHelper.fitCenterOfSize((size = new Size(getWidth(), getHeight())).getWidth(), size.getHeight(), bitmap.getWidth() * 1.0f / bitmap.getHeight());
        PointF xs = new PointF(rect.centerX(), size.getWidth() / 2f);
        PointF ys = new PointF(rect.centerY(), size.getHeight() / 2f);
        PointF ws = new PointF(rect.width(), crop.wInt());
        PointF hs = new PointF(rect.height(), crop.hInt());
        // f goes from 0 to 100 over 300 ms and is used as a percent, so the mask's alpha rises
        // from 0 to 1.
        UiUtils.animatePoints(new PointF(0, 100), 300, f -> {
            float cropX = AppHelper.lerpPercent(f, xs.x, xs.y);
            float cropY = AppHelper.lerpPercent(f, ys.x, ys.y);
            float w = AppHelper.lerpPercent(f, ws.x, ws.y);
            float h = AppHelper.lerpPercent(f, hs.x, hs.y);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
            params.leftMargin = (int) (cropX - w / 2);
            params.topMargin = (int) (cropY - h / 2);
            binding.photoView.setLayoutParams(params);
            binding.maskView.setAlpha(f / 100);
        }, this::onAnimationEnd);
    }

    /**
     * After the animation the photo fills the popup, so the attacher's own fit and zoom take over
     * from the fixed size used while animating.
     */
    public void onAnimationEnd(Boolean unused) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        binding.photoView.setLayoutParams(params);
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        AppHelper.setStatusBarColor(activity, R.color.status_bar_color_black);
    }

    public void release() {
        // Called from the popup's dismiss handler, so the bitmap must not be used after the popup
        // closes.
        BitmapUtil.recycleBitmap(bitmap);
    }

}
