/*
 * Hosts an erasing canvas: a TextureView drawn by a RootLayerRenderer over an ImageDrawBoard, with
 * a tiled border background, a drop shadow, a loading spinner and, in erase mode, an
 * EditBorderView overlay. setup() must come first; the callback it gives the renderer's init leads
 * to layoutLater, which builds the views, and the TextureView's surface then creates the brush
 * renderer. In erase mode, touches go to a ViewAnimator whose callbacks map each finger position
 * into normalized board coordinates, store it in the board's eraser parameters and queue a
 * re-render on the render engine thread. When a stroke ends, requestBitmap arms a one-shot
 * callback that exports the result on the next rendered frame.
 */
package com.welnolix.background.remover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.magnifier.MagnifierController;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.project.ImageDrawBoard;
import com.welnolix.background.remover.util.Callback2;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.widget.animation.ViewAnimator;
import com.welnolix.background.remover.widget.canvasview.frame.EditBorderView;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.export.RootLayerRenderer;

public class EraserView extends FrameLayout {

    public Rect bounds = new Rect();
    private ImageView loadingView;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception while handling a touch drops the event instead of propagating; view mode
        // consumes every touch so nothing beneath receives it.
        try {
            switch (mode) {
                case MODE_ERASE:
                    if(eraser == null) return false;
                    eraser.handleTouch(this, event);
                    return true;
                case MODE_VIEW:
                    return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    public void setup(ImageDrawBoard drawBoard) {
        glRenderer = new BoardRenderer();
        this.drawBoard = drawBoard;
        matrix = new Matrix();
        inverseMatrix = new Matrix();
        touchPoints = new float[2];
        windowLocation = new int[2];
        eraser = new ViewAnimator();
        eraser.addListener(eraseCallback);
        // The view tree is built only from the callback given to init, not here.
        glRenderer.init(this::layoutLater);

    }

    public void layoutLater() {
        // Two hops defer buildLayout to the main thread and then to the view's own queue, which
        // View.post holds until the view is attached.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            post(()-> buildLayout());
        }, 0);
    }

    public void setListener(EraseListener listener) {
        this.listener = listener;
    }

    /**
     * Needs setup() and buildLayout() to have run, since updateOverlay uses the eraser, container
     * and bounds.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateOverlay();
    }

    public float toWindowX(float x) {
        // The location is re-read on every call, so it follows the view if it moves in the window.
        getLocationInWindow(windowLocation);
        return windowLocation[0] + x;
    }


    public float toWindowY(float y) {
        getLocationInWindow(windowLocation);
        return windowLocation[1] + y;
    }

    public void setEraserDisabled(boolean disable) {
        drawBoard.eraserParams.enable = !disable;
        refresh();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout() {
        // 计算边框
        androidx.core.app.AppHelper.fitCenterPixelRect(bounds, getWidth() - MARGIN_X * 2, getHeight() - MARGIN_Y * 2, drawBoard.getOriAspect());
        // Bounds are the board's aspect ratio fitted into the view minus a 30dp margin on each
        // side, then shifted by the margins into view coordinates; the board is resized to that
        // pixel size.
        bounds.offset(MARGIN_X, MARGIN_Y);
        androidx.core.app.AppHelper.resizeBoard(drawBoard, bounds.width(), bounds.height());
        // 创建容器
        container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        //边框图
        repeatView = new View(getContext());
        int w, h;
        // The tiled background is added only with a border, but repeatView is always created
        // because onSurfaceTextureUpdated reads it.
        if(!noBorder){
            w = bounds.width();
            h = bounds.height();
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, h);
            repeatView.setX(bounds.left);
            repeatView.setY(bounds.top);
            repeatView.setLayoutParams(lp);
            repeatView.setBackground(getContext().getDrawable(R.drawable.bg_edit_repeat));
            container.addView(repeatView);
            repeatView.setVisibility(VISIBLE);
        }
        loadingView = new ImageView(getContext());
        LayoutParams loadingLp = new LayoutParams(DisplayUtils2.dpToPx(33), DisplayUtils2.dpToPx(33));
        loadingLp.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(loadingLp);
        loadingView.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        container.addView(loadingView);
        //阴影图
        shadowView = new View(getContext());
        if(!noBorder){
            w = bounds.width();
            // The shadow is 16dp taller than the board so it shows below the board's bottom edge.
            h = bounds.height() + DisplayUtils2.dpToPx(16);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, h);
            shadowView.setX(bounds.left);
            shadowView.setY(bounds.top);
            shadowView.setLayoutParams(lp);
            shadowView.setBackground(getResources().getDrawable(R.drawable.shadow_corner_mask));
            container.addView(shadowView);
        }

        // 创建TEXTURE VIEW
        textureView = new TextureView(getContext());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(bounds.width(), bounds.height());
        textureView.setX(bounds.left);
        textureView.setY(bounds.top);
        textureView.setLayoutParams(lp);
        // A non-opaque TextureView lets the tiled background show through transparent pixels of
        // the rendered board.
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(surfaceListener);
        container.setClipChildren(false);
        container.addView(textureView);
        addView(container);
        // onStart reports that the layout exists; rendering still waits for the surface.
        if(listener != null){
            listener.onStart();
        }
    }

    public void updateOverlay() {
        if (mode == MODE_ERASE) {
            // The overlay is created once and re-added if it was removed, then the eraser is bound
            // to the container at the board size.
            if (overlay == null) {
                addView(overlay = new EditBorderView(getContext()));
            } else if (indexOfChild(overlay) < 0) {
                addView(overlay);
            }
            overlay.setVisibility(VISIBLE);
            eraser.bindTarget(this, container, bounds.width(), bounds.height());
        } else {
            // Leaving erase mode resets the animator and hides the overlay without removing it.
            eraser.reset();
            if (overlay != null) {
                overlay.setVisibility(GONE);
            }
        }
    }

    public void release() {
        if (brushRenderer != null) {
            brushRenderer.release(new ClearCallback(this));
        }
        if(glRenderer != null){
            glRenderer.release();
        }
    }

    public void refresh() {
        if(brushRenderer != null){
            // Both steps run on the render engine's thread; before the surface exists,
            // brushRenderer is null and nothing renders.
            glRenderer.renderEngine.post(() -> {
                brushRenderer.applyEraser();
                brushRenderer.renderFrame(false, null);
            });
        }
    }

    public void requestBitmap() {
        if (listener != null) {
            // onEnd is reported at once; the bitmap arrives later through onBitmap.
            listener.onEnd();
        }
        // Runs from onSurfaceTextureUpdated, so the export waits for the next frame after the
        // refresh, and it clears itself so it fires once. The export size fits the media aspect
        // inside 1000x1000.
        frameCallback = () -> {
            if (listener != null) {
                Rect sizeRect = new Rect();
                androidx.core.app.AppHelper.fitCenterPixelRect(sizeRect, 1000, 1000, drawBoard.eraserParams.mediaInfo.fixedA());
                brushRenderer.export(sizeRect.width(), sizeRect.height(), bitmap -> listener.onBitmap(bitmap));
            }
            frameCallback = null;
        };
    }

    private TextureView textureView;
    private FrameLayout container;
    private View repeatView;
    private View shadowView;
    RootLayerRenderer brushRenderer;
    private BoardRenderer glRenderer;
    private SurfaceTexture surfaceTexture;
    private ImageDrawBoard drawBoard;
    private EraseListener listener;
    private EditBorderView overlay;
    private ViewAnimator eraser;
    private Matrix matrix;
    private Matrix inverseMatrix;
    private float[] touchPoints;
    private int[] windowLocation;
    private ICallback frameCallback;
    private MagnifierController magnifier;
    private int mode = MODE_VIEW;
    private static final int MODE_VIEW = 0;
    private static final int MODE_ERASE = 1;
    private boolean drawCursor = false;
    private boolean noBorder = false;

    private static final int MARGIN_X = DisplayUtils2.dpToPx(30);
    private static final int MARGIN_Y = DisplayUtils2.dpToPx(30);
    private ViewAnimator.AnimationCallback eraseCallback = new ViewAnimator.AnimationCallback() {

        private boolean started;
        private PointF startPoint = new PointF();
        private PointF lastPoint = new PointF();
        private boolean scaling;

        @Override
        public void onPosition(float x, float y) {
            // After a pinch starts, positions are ignored until the next gesture's onStart clears
            // the flag.
            if (scaling) {
                return;
            }
            if (!started) {
                startPoint.set(x, y);
                lastPoint.set(x, y);
            } else {
                lastPoint.set(x, y);
            }
            started = true;
            float viewX = x - bounds.left;
            float viewY = y - bounds.top;
            // The point is shifted up by the board's offset fraction of the bounds height, so
            // erasing lands above the finger; the magnifier uses the same shift.
            float offsY = bounds.height() * drawBoard.eraserParams.getOffset();
            touchPoints[0] = viewX;
            touchPoints[1] = viewY - offsY;
            // Rebuilds the container's current transform (translation, then rotation and scale
            // about a center) and inverts it, turning a screen point back into unscaled board
            // pixels.
            matrix.reset();
            float pX = container.getX();
            float pY = container.getY();
            float cX = pX + bounds.width() / 2f;
            float cY = pY + bounds.height() / 2f;

            matrix.postTranslate(container.getX(), container.getY());
            matrix.postRotate(container.getRotation(), cX, cY);
            matrix.postScale(container.getScaleX(), container.getScaleY(), cX, cY);
            matrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(touchPoints);

            drawBoard.eraserParams.radiusScale = container.getScaleX();
            // Divides by the bounds size; for example, bounds 900x900 at (90, 300), an
            // untransformed container, zero offset and a touch at (540, 750) give (0.5, 0.5).
            drawBoard.eraserParams.currP = new PointF(touchPoints[0] / bounds.width(), touchPoints[1] / bounds.height());

            float wX = toWindowX(x);
            float wY = toWindowY(y);
            touchPoints[0] += bounds.left;
            touchPoints[1] += bounds.top;

            magnifier.show(wX, wY - offsY, x, y - offsY);
            refresh();

            if(listener instanceof StrokeListener){
                ((StrokeListener) listener).onCursor(true, x, y);
            }
        }

        @Override
        public void onCancel() {
            // A cancel still finishes a stroke that drew anything outside a pinch.
            if (started && !scaling) {
                refresh();
                requestBitmap();
            }
            if(listener instanceof StrokeListener){
                ((StrokeListener) listener).onCursor(false, 0, 0);
            }
            magnifier.hide();
        }

        @Override
        public void onStart() {
            started = false;
            scaling = false;
            startPoint.set(0, 0);
            lastPoint.set(0, 0);
            magnifier.hide();
        }

        @Override
        public void onEnd() {
            // A stroke whose end lies less than 10dp in a straight line from its start counts as a
            // tap: a StrokeListener gets onCancel, and no bitmap is requested.
            if (started) {
                if(listener instanceof StrokeListener){
                    ((StrokeListener) listener).onCursor(false, 0, 0);
                }
                magnifier.hide();
                if (androidx.core.app.AppHelper.distance(startPoint, lastPoint) < DisplayUtils2.dpToPx(10)) {
                    if(listener instanceof StrokeListener){
                        ((StrokeListener) listener).onCancel();
                    }
                    return;
                }

                refresh();
                requestBitmap();
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onScale(float x, float y, float scale) {
            scaling = true;
            if(drawCursor){
                float w = bounds.width() * scale;
                float h = bounds.height() * scale;
                float maxW = getWidth();
                float maxH = getHeight();
                float cx = Math.min(maxW, x + w / 2f);
                float cy = Math.min(maxH, y + h / 2f);
                float r = DisplayUtils2.dpToPx(7);
            }
        }

        @Override
        public void onRestore() {
            if (started) {
                magnifier.hide();
            }
        }
    };
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            if(glRenderer == null) return;
            // The renderer gets the surface size and, separately, the board bounds size.
            brushRenderer = new RootLayerRenderer(glRenderer, width, height, drawBoard);
            brushRenderer.onSurfaceAvailable(surfaceTexture, bounds.width(), bounds.height());
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releaseRenderer(EraserView.this);
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if(glRenderer == null) return;
            surfaceTexture = surface;
            if (brushRenderer != null) {
                brushRenderer.setSize(width, height);
                brushRenderer.renderFrame(false, null);
                brushRenderer.renderFrame(false, null);
                updateOverlay();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // The first frame reveals the border background and hides the loading spinner.
            if(repeatView.getVisibility()!= VISIBLE) repeatView.setVisibility(VISIBLE);
            if(loadingView.getVisibility() == VISIBLE) loadingView.setVisibility(INVISIBLE);
            if (magnifier != null) {
                if (magnifier.isActive()) {
                    if (listener != null) {
                        listener.onFrame();
                    }
                }
            }

            if (frameCallback != null) {
                frameCallback.onCallback();
            }
        }
    };

    /**
     * Same renderer teardown as the first half of release(), used when the surface goes away; the
     * GL renderer is kept.
     */
    static void releaseRenderer(EraserView eraserView) {
        RootLayerRenderer rootLayerRenderer = eraserView.brushRenderer;
        if (rootLayerRenderer != null) {
            rootLayerRenderer.release(new ClearCallback(eraserView));
        }
    }

    /**
     * onStart follows buildLayout, onEnd comes before an export, onBitmap delivers it, and onFrame
     * fires on frames drawn while the magnifier is active.
     */
    public interface EraseListener {

        void onBitmap(Bitmap bitmap);

        void onStart();

        void onFrame();

        void onEnd();
    }

    /**
     * Listeners of this wider type also get cursor show and hide events at the touch position, and
     * a cancel for tap-length strokes.
     */
    public interface StrokeListener extends EraseListener{
        void onCursor(boolean show, float x, float y);
        public void onCancel();
    }
    public EraserView(Context context, MagnifierController magnifier) {
        super(context, null);
        this.magnifier = magnifier;
    }

    public void captureBitmap(int w, int h, Callback2<Bitmap> callback2){
        if(brushRenderer != null){
            // Does nothing, and never calls back, before the surface has created brushRenderer.
            brushRenderer.exportInternal(w, h, true, callback2::onResult);
        }
    }
}
