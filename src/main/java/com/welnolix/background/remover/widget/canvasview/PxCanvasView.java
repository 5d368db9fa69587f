/*
 * Shows a DrawBoard in a padded, aspect-fitted content rectangle, draws it through a
 * SurfaceBoardRenderer into a TextureView, and lets the user select and manipulate board items by
 * touch. bindBoard computes contentRect, builds the stack of child views on the first bind, and
 * resets per-board state on every bind. The SurfaceTextureListener creates the renderer once the
 * surface exists, and it reveals the layers when a frame arrives. Positions convert between view
 * pixels and canvas units through contentRect and previewWidth/previewHeight. editMode sends each
 * touch to one of five controllers, and refreshEditViews rebuilds the overlays whenever the
 * selection or the mode changes.
 */
package com.welnolix.background.remover.widget.canvasview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.ItemPickListener;
import com.welnolix.background.remover.widget.animation.ViewAnimator;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.export.BoardRendererBase;
import com.welnolix.background.remover.widget.export.SurfaceBoardRenderer;
import com.welnolix.background.remover.widget.canvasview.frame.EditBorderView;
import com.welnolix.background.remover.widget.canvasview.frame.ItemFrameController;
import com.welnolix.background.remover.widget.canvasview.track.TrackItemController;
import com.welnolix.background.remover.widget.pxcanvas.itempos.ItemPosEditView;
import com.welnolix.background.remover.widget.pxcanvas.itempos.CanvasItemPosController;
import com.welnolix.background.remover.widget.pxcanvas.itempos.ItemPosController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PxCanvasView extends FrameLayout {
    /**
     * Padding kept around the content rectangle on editable boards; bindBoard switches to the
     * compact values below when the board is bound read-only.
     */
    final private static int defaultPaddingH = DisplayUtils2.dpToPx(20);
    final private static int defaultPaddingV = DisplayUtils2.dpToPx(30);

    /**
     * Side length of each replace button; positionReplaceButton subtracts half of it so the button
     * sits centred on its item.
     */
    final private static int replaceButtonSize = DisplayUtils2.dpToPx(80);

    final private static int compactPaddingH = DisplayUtils2.dpToPx(10);
    final private static int compactPaddingV = DisplayUtils2.dpToPx(10);

    /**
     * Extra height added below the content rectangle for the shadow view (and for the replace
     * layer while a resize animates).
     */
    final private static int bottomBarHeight = DisplayUtils2.dpToPx(17);
    final private static int editIconSize = DisplayUtils2.dpToPx(40);

    /**
     * Watermark size used by layoutOverlay, which anchors the watermark inside the bottom-left
     * corner of contentRect.
     */
    final private static int watermarkWidth = DisplayUtils2.dpToPx(93);
    final private static int watermarkHeight = DisplayUtils2.dpToPx(21);

    /**
     * Supplies the renderEngine onto which board syncs and draws are posted; the releaseRender
     * callback sets it back to null.
     */
    BoardRenderer renderContext;
    DrawBoard drawBoard;

    private int viewWidth;
    private int viewHeight;

    private FrameLayout contentLayer;
    /**
     * Content area in this view's pixel space, already shifted by the padding; every view/canvas
     * conversion and child layout reads it, and the move controller receives this same object
     * through getBounds.
     */
    public Rect contentRect = new Rect();
    TextureView textureView;
    /**
     * Volatile because genCover reads it on a background thread while the release callback writes
     * it.
     */
    private volatile boolean released;
    /**
     * When true, the next frame triggers genCover on a background thread and the flag is cleared;
     * bindBoard resets it to false.
     */
    private boolean coverPending = false;
    /**
     * Combined with readOnly in bindBoard to decide whether the cancel icon is shown.
     */
    private boolean coverEnabled = true;
    private boolean firstLoad = true;
    private boolean readOnly;
    private FrameLayout backgroundLayer;
    private View repeatView;
    private ImageView loadingView;

    private ImageView cancelIcon;

    private ImageView watermarkView;

    private View shadowView;

    private FrameLayout replaceBtnLayer;

    /**
     * Selects the touch controller in onTouchEvent and the overlays in refreshEditViews: 0
     * swallows touches, and 1 to 5 each map to one controller. The default 1 is move mode.
     */
    private int editMode = 1;
    private ItemPickListener clickListener;

    private ItemPosController resizeController;
    private CanvasItemPosController itemMoveController;
    private ItemPosEditView itemPosEditView;
    private EditBorderView borderView;
    private ItemFrameController borderController;
    private TrackItemController trackController;
    private ViewAnimator transformController;
    private float scale = 1.0f;

    private int paddingH = defaultPaddingH;
    private int paddingV = defaultPaddingV;

    /**
     * Replace-button views keyed by item id; refreshEditViews adds missing ones and prunes stale
     * ones, and bindBoard removes them all.
     */
    private Map<Integer, View> replaceButtons = new HashMap<>();

    /**
     * Attached to every ItemPosEditView this class creates; all three callbacks do nothing.
     */
    private ItemPosEditView.OnItemActionListener itemPosListener = new ItemPosEditView.OnItemActionListener() {
        @Override
        public void onEdit(View view) {
        }

        @Override
        public void onDelete(View view) {
        }

        @Override
        public void onLayer(View view) {
        }
    };

    /**
     * Current selection; mode-1 taps set it through findItemAt, and setSelectedItem sets it
     * directly. bindBoard clears it.
     */
    private ItemBase selectedItem;

    private View editIconView;

    /**
     * Scratch objects shared by transformListener and setEditIconVisible, so their contents are
     * only meaningful right after the code that filled them.
     */
    public Matrix tmpMatrix = new Matrix();
    public Matrix invMatrix = new Matrix();
    final public float[] tmpPoints = new float[2];

    /**
     * Ids of the items hit by the previous tap, topmost first; findItemAt compares against them to
     * detect a repeated tap on the same stack.
     */
    private List<Integer> lastHitIds = new ArrayList<>();

    /**
     * Callbacks of the mode-3 resize controller; only onChange does work beyond logging.
     */
    private final ItemPosController.ItemPosTouchListener resizeListener = new ItemPosController.ItemPosTouchListener() {
        @Override
        public void onStart(ItemBase item) {
            Logger.debugLog("===PXCanvas", "onMoveBegin");
        }

        @Override
        public void onEnd(ItemBase item, boolean touchScaledIcon) {
            Logger.debugLog("===PXCanvas", "onMoveEnd:hasTouchScaledIcon:" + touchScaledIcon);
        }

        @Override
        public void onChange(ItemBase item, float x, float y, float width, float height, float rotation) {
            Logger.debugLog("===PXCanvas", "afterRectPosChangeApplied:vx:" + x + "--vy:" + y + "--vw:" + width + "--vh:" + height + "--vr:" + rotation);
            if (selectedItem == null) {
                return;
            }

            // The position and size arrive from the controller and are stored on the selected
            // item's previewAreaF as given; nothing happens when nothing is selected.
            selectedItem.previewAreaF.setSize(width, height);
            selectedItem.previewAreaF.setPos(x, y);
        }
    };

    /**
     * Callbacks of the mode-1 move controller. A pointerId of -1 takes the drag path, which edits
     * the item's area; any other id only re-lays out the edit frame from the item's current area.
     */
    private final CanvasItemPosController.CanvasItemPosListener visibleListener = new CanvasItemPosController.CanvasItemPosListener() {
        // lastParams is rebuilt at every start; dragStartParams is built only for a -1 start and
        // is then edited in place by each drag change.
        private VisibleParams lastParams;
        private VisibleParams dragStartParams;

        @Override
        public void onStart(ItemBase viewController, int pointerId) {
            // Items without visible params cannot be moved, so the start is ignored and neither
            // snapshot changes.
            if (!(viewController instanceof CanVisible)) {
                return;
            }

            lastParams = new VisibleParams(((CanVisible) viewController).getVisibleParams());
            if (pointerId != -1) {
                return;
            }
            dragStartParams = new VisibleParams(lastParams);
            // The dashed rectangle and the edit icon are hidden while dragging; onEnd shows the
            // dashed rectangle again.
            itemPosEditView.setDashRectVisible(false);
            setEditIconVisible(false);
        }

        @Override
        public void onChange(ItemBase item, float x, float y, float width, float height, float rotation, float scaleX, float scaleY, int pointerId) {
            // This tests the current selection, not the item the controller passes in, because the
            // selection is what gets written.
            if (!(selectedItem instanceof CanVisible)) {
                return;
            }

            // The view rect is converted to canvas units. Widths use the difference
            // viewToCanvasX(width) - viewToCanvasX(0), which cancels the contentRect.left offset
            // and keeps only the scale. Example: with left 20, width 400 and previewWidth 800 (0.5
            // px per unit), a width of 100 gives 160 - (-40) = 200 units.
            if (pointerId == -1) {
                // A drag change with no drag start, for example after a start on a non-CanVisible
                // item, is dropped.
                if (dragStartParams == null) {
                    return;
                }
                VisibleParams params = dragStartParams;

                params.area.setPos(viewToCanvasX(x),
                        viewToCanvasY(y))
                        .setSize(
                                viewToCanvasX(width) - viewToCanvasX(0),
                                viewToCanvasY(height) - viewToCanvasY(0)
                        ).r(rotation);
                // The edited area is pushed onto the selected item, so the renderer sees the new
                // position on the next sync.
                AppHelper.copyArea(((CanVisible) selectedItem), params.area);
            } else {
                // For other pointers the item is left untouched, and only the edit frame is
                // re-placed from the item's area converted back to view pixels.
                VisibleParams visibleParams = ((CanVisible) selectedItem).getVisibleParams();
                AreaF area = visibleParams.area;
                itemPosEditView.updateLayout(canvasToViewX(area.x()),
                        canvasToViewY(area.y()),
                        toViewWidth(area.w()),
                        toViewHeight(area.h()),
                        area.r());
                setEditIconVisible(false);
            }

            // Each change posts a board sync and draw, and moves the item's replace button to
            // follow it.
            refreshBoard(PxCanvasView.this);
            positionReplaceButton(item);
        }

        @Override
        public void onTap(float x, float y) {
            // The area test runs in canvas units, while the raw view point is also passed so
            // findItemAt can tell whether the tap fell inside contentRect.
            float canX = viewToCanvasX(x);
            float canY = viewToCanvasY(y);
            Logger.debugLog("===PXCanvas", "onClickAtPos:x:" + canX + "--y:" + canY);
            // A tap re-runs hit testing in canvas units, so repeated taps on overlapping items
            // cycle the selection through findItemAt. Listeners hear onEmptyPicked when the tap
            // hits nothing.
            selectedItem = findItemAt(PxCanvasView.this, canX, canY, x, y);
            if (selectedItem == null) {
                if (clickListener != null) {
                    clickListener.onEmptyPicked(PxCanvasView.this);
                }
            } else {
                if (clickListener != null) {
                    clickListener.onItemPicked(PxCanvasView.this, selectedItem);
                }
            }

            // This attaches the controllers to the new selection, or hides the overlays when the
            // tap picked nothing.
            refreshEditViews();
        }

        @Override
        public void onEnd(ItemBase viewController, boolean touchScaledIcon, int pointerId) {
            // Ending a touch restores the dashed rectangle but leaves the edit icon hidden.
            itemPosEditView.setDashRectVisible(true);
            setEditIconVisible(false);
        }

        @Override
        public Rect getBounds() {
            // The controller receives the live field, so later changes made by bindBoard or
            // animateResize show through without re-registering.
            return contentRect;
        }
    };

    /**
     * Mode-5 gesture tracker. It records the first and the latest position of a gesture, and a
     * scale event stops position tracking for the rest of that gesture.
     */
    private ViewAnimator.AnimationCallback transformListener = new ViewAnimator.AnimationCallback() {
        private PointF downPoint = new PointF();
        private PointF lastPoint = new PointF();
        private boolean moved, scaled;

        @Override
        public void onFinish() {
        }

        @Override
        public void onStart() {
            // onStart clears both flags and both points, so each gesture is measured on its own.
            moved = false;
            scaled = false;
            downPoint.set(0, 0);
            lastPoint.set(0, 0);
        }

        @Override
        public void onPosition(float x, float y) {
            if (scaled) return;
            // The first position of a gesture becomes the down point; later ones only move the
            // last point.
            if (!moved) {
                downPoint.set(x, y);
                lastPoint.set(x, y);
            } else {
                lastPoint.set(x, y);
            }
            moved = true;

            // The point is converted to canvas units and then mapped through the inverse of
            // contentLayer's translation, rotation and scale. Rotation and scale pivot on the
            // content centre offset by the layer position, so the result in tmpPoints undoes the
            // layer transform.
            tmpPoints[0] = viewToCanvasX(x);
            tmpPoints[1] = viewToCanvasY(y);

            tmpMatrix.reset();

            float contentPivotX = contentLayer.getX() + contentRect.width() / 2f;
            float contentPivotY = contentLayer.getY() + contentRect.height() / 2f;

            tmpMatrix.postTranslate(contentLayer.getX(), contentLayer.getY());
            tmpMatrix.postRotate(contentLayer.getRotation(), contentPivotX, contentPivotY);
            tmpMatrix.postScale(contentLayer.getScaleX(), contentLayer.getScaleY(), contentPivotX, contentPivotY);
            tmpMatrix.invert(invMatrix);
            invMatrix.mapPoints(tmpPoints);
        }

        @Override
        public void onScale(float scale, float focusX, float focusY) {
            scaled = true;
        }

        @Override
        public void onRestore() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onEnd() {
            // A gesture that never reported a position ends without further work.
            if (!moved) {
                return;
            }

            AppHelper.distance(downPoint, lastPoint);
            DisplayUtils2.dpToPx(10);
        }
    };

    /**
     * Only the context is stored here; controllers and children are built by bindBoard, which must
     * run before layout, refreshEditViews or selection calls are used.
     */
    public PxCanvasView(Context context) {
        super(context);
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The texture is recorded before the board check, so it is kept even when no board is
            // bound yet.
            surfaceTexture = surface;
            if (drawBoard == null || renderContext == null) {
                return;
            }
            Logger.debugLog("===PXCanvas", "onSurfaceTextureAvailable--" + drawBoard.boardId);

            try {
                // The renderer is created once, from a clone of the board and the preview size
                // that bindBoard set; its board lookup always returns the live drawBoard, whatever
                // id it is given.
                if (renderer == null) {
                    renderer = new SurfaceBoardRenderer(drawBoard.clone(), renderContext,
                            previewWidth, previewHeight, id -> drawBoard);
                }
                renderer.setSurface(surfaceTexture, previewWidth, previewHeight);
                // Children are re-laid out to contentRect once the surface exists.
                layoutViews();
            } catch (CloneNotSupportedException e) {
                // If the board cannot be cloned, the error is printed and no renderer exists, so
                // later size changes and refreshes return early.
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                int height) {
            if (drawBoard == null || renderContext == null) {
                return;
            }
            Logger.debugLog("===PXCanvas", "onSurfaceTextureSizeChanged--" + drawBoard.boardId);

            surfaceTexture = surface;
            if (renderer == null) {
                return;
            }
            // The board is resized to the current content rectangle, and the preview size is
            // re-read from it, before the renderer takes the new surface size and two draws are
            // requested.
            AppHelper.resizeBoardAndBackground(drawBoard, contentRect.width(), contentRect.height());
            syncPreviewSize(PxCanvasView.this);
            renderer.setRenderSize(width, height);
            renderer.requestDraw(false, null);
            renderer.requestDraw(false, null);
            refreshEditViews();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (drawBoard != null) {
                Logger.debugLog("===PXCanvas", "onSurfaceTextureDestroyed--" + drawBoard.boardId);
            }
            // Returning false means the TextureView does not release the SurfaceTexture itself;
            // the renderer is released asynchronously instead.
            releaseRender(PxCanvasView.this);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (drawBoard == null || renderContext == null) {
                return;
            }
            Logger.debugLog("===PXCanvas", "onSurfaceTextureUpdated--" + drawBoard.boardId);
            // Each frame reveals the background, hides the loading spinner and, on editable boards
            // in mode 1, shows the replace-button layer.
            if (backgroundLayer.getVisibility() != View.VISIBLE) {
                backgroundLayer.setVisibility(View.VISIBLE);
            }
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(INVISIBLE);
            }
            if (!readOnly) {
                if (editMode == 1) {
                    setLayerVisible(PxCanvasView.this, true);
                }
            }
            if (coverPending) {
                Logger.debugLog("===cover", "genCover");
                // The cover is captured off this thread, and the flag is cleared as soon as the
                // job is queued, so one request yields one capture.
                ThreadUtils.runInBackground(() -> genCover());
                coverPending = false;
            }
            if (frameListener != null) {
                frameListener.onFinish();
            }
        }
    };

    private int previewWidth;
    private int previewHeight;
    private SurfaceBoardRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private FinishCallback frameListener;

    /**
     * Checks the renderer twice: before posting and again inside the posted task, since a release
     * can complete between the two.
     */
    static void refreshBoard(PxCanvasView view) {
        if (view.renderer == null) {
            return;
        }

        view.renderContext.renderEngine.post(() -> {
            if (view.renderer == null) {
                return;
            }
            view.renderer.syncBoard();
            view.renderer.requestDraw(false, null);
        });
    }

    /**
     * Gives the background, texture and replace layer exactly contentRect; the shadow extends
     * bottomBarHeight below it, and the cancel icon sits 10dp right and 7dp down from its top-left
     * corner.
     */
    final void layoutViews() {
        FrameLayout.MarginLayoutParams bgLp = (MarginLayoutParams) repeatView.getLayoutParams();
        MarginLayoutParams videoLp = (MarginLayoutParams) textureView.getLayoutParams();
        MarginLayoutParams shadowLp = (MarginLayoutParams) shadowView.getLayoutParams();
        MarginLayoutParams cancelLp = (MarginLayoutParams) cancelIcon.getLayoutParams();
        MarginLayoutParams coverLp = (MarginLayoutParams) replaceBtnLayer.getLayoutParams();
        MarginLayoutParams waterMarkLp = (MarginLayoutParams) watermarkView.getLayoutParams();

        bgLp.width = contentRect.width();
        bgLp.height = contentRect.height();
        bgLp.leftMargin = contentRect.left;
        bgLp.topMargin = contentRect.top;

        videoLp.width = contentRect.width();
        videoLp.height = contentRect.height();
        videoLp.leftMargin = contentRect.left;
        videoLp.topMargin = contentRect.top;

        shadowLp.width = contentRect.width();
        shadowLp.height = contentRect.height() + bottomBarHeight;
        shadowLp.leftMargin = contentRect.left;
        shadowLp.topMargin = contentRect.top;

        cancelLp.width = DisplayUtils2.dpToPx(20);
        cancelLp.height = DisplayUtils2.dpToPx(20);
        cancelLp.leftMargin = DisplayUtils2.dpToPx(10) + contentRect.left;
        cancelLp.topMargin = DisplayUtils2.dpToPx(7) + contentRect.top;

        coverLp.width = contentRect.width();
        coverLp.height = contentRect.height();
        coverLp.leftMargin = contentRect.left;
        coverLp.topMargin = contentRect.top;

        // The watermark is placed through layoutOverlay so bindBoard and layoutViews share one
        // rule.
        layoutOverlay();

        repeatView.setLayoutParams(bgLp);
        textureView.setLayoutParams(videoLp);
        shadowView.setLayoutParams(shadowLp);
        cancelIcon.setLayoutParams(cancelLp);
        replaceBtnLayer.setLayoutParams(coverLp);
    }

    /**
     * Anchors the watermark 8dp inside the bottom-left corner of contentRect. Example at density
     * 1: with bottom 600 its top margin is 600 - 8 - 21 = 571.
     */
    private void layoutOverlay() {
        MarginLayoutParams waterMarkLp = (MarginLayoutParams) watermarkView.getLayoutParams();

        waterMarkLp.width = watermarkWidth;
        waterMarkLp.height = watermarkHeight;
        waterMarkLp.leftMargin = DisplayUtils2.dpToPx(8) + contentRect.left;
        waterMarkLp.topMargin = contentRect.bottom - DisplayUtils2.dpToPx(8) - waterMarkLp.height;

        watermarkView.setLayoutParams(waterMarkLp);
    }

    /**
     * Static twin of setReplaceLayerVisible for the listeners; INVISIBLE keeps the layer in layout
     * so the button positions stay valid.
     */
    static void setLayerVisible(PxCanvasView view, boolean visible) {
        view.replaceBtnLayer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setReplaceLayerVisible(boolean visible) {
        replaceBtnLayer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Centres an item's replace button over its visible area, using area coordinates directly as
     * offsets inside replaceBtnLayer. Example: x 100, w 200 and an 80px button give 100 + 100 - 40
     * = 160. Items without a button are skipped.
     */
    private void positionReplaceButton(ItemBase item) {
        if (!item.canReplace) {
            return;
        }
        if (item instanceof CanVisible) {
            View view = replaceButtons.get(item.id);
            if (view == null) {
                return;
            }
            AreaF area = ((CanVisible) item).getVisibleParams().area;
            view.setX(area.x + area.w() / 2 - replaceButtonSize / 2f);
            view.setY(area.y + area.h() / 2 - replaceButtonSize / 2f);
        }
    }

    /**
     * Truncates the board's preview size to ints; every conversion divides by these, so they must
     * be refreshed whenever the board is resized.
     */
    static void syncPreviewSize(PxCanvasView view) {
        DrawBoard drawBoard = view.drawBoard;
        view.previewWidth = (int) drawBoard.preW;
        view.previewHeight = (int) drawBoard.preH;
    }

    static void releaseRender(PxCanvasView view) {
        // The fields are cleared only in the async release callback, so renderer stays non-null
        // until the release completes. Callers that post work must re-check it, as refreshBoard
        // does. onReleased fires only when the callback reports true and a listener is set.
        BoardRendererBase renderer = view.renderer;
        if (renderer == null) {
            return;
        }
        // The callback clears the renderer, context and board together and marks the view
        // released, which genCover checks.
        renderer.releaseAsync(idle -> {
            view.renderer = null;
            view.released = true;
            view.renderContext = null;
            view.drawBoard = null;

            if (view.clickListener != null && idle) {
                view.clickListener.onReleased();
            }
        });
    }

    /**
     * Returns the item under canvas point (x, y), and view point (fx, fy) decides whether the tap
     * was inside contentRect. Sorting is done in place on the board's own list, ascending by
     * layerIndex, so walking from the end visits the topmost item first and hits stay ordered
     * top-down. The background is never a candidate because only materials are scanned.
     */
    static ItemBase findItemAt(PxCanvasView view, float x, float y, float fx, float fy) {
        List<MaterialBase> materials = view.drawBoard.materials;
        Collections.sort(materials, (o1, o2) -> Integer.compare(o1.layerIndex, o2.layerIndex));

        int n = materials.size();
        // A tap outside contentRect can still hit the current selection, so a selected item stays
        // grabbable when it extends past the content edge.
        boolean skipHit = !view.contentRect.contains((int) fx, (int) fy);

        List<ItemBase> hits = new ArrayList<>();
        List<Integer> hitIds = new ArrayList<>();
        for (int i = n - 1; i >= 0; --i) {
            MaterialBase material = materials.get(i);
            VisibleParams params = material.getVisibleParams();

            if (material != view.selectedItem && skipHit) {
                continue;
            }

            if (!params.area.contains(x, y)) {
                continue;
            }

            // Locked items are never hit, so a tap passes through them to the items below.
            if (material.locked) {
                continue;
            }

            hits.add(material);
            hitIds.add(material.id);
        }

        boolean idSame = false;
        // Same size and the same ids in the same order mean the tap landed on the same stack as
        // last time.
        if (hits.size() == view.lastHitIds.size()) {
            idSame = true;

            for (int i = 0; i < hits.size(); i++) {
                if (hits.get(i).id != view.lastHitIds.get(i)) {
                    idSame = false;
                    break;
                }
            }
        }

        // The hit list is stored before the empty check, so a tap on empty space also resets the
        // cycling.
        view.lastHitIds.clear();
        view.lastHitIds.addAll(hitIds);

        if (hits.isEmpty()) {
            return null;
        }

        // Tapping the same stack of items again cycles to the next one below the current selection.
        if (idSame && view.selectedItem != null) {
            // Example: hits [A, B, C] with B selected return C, and with C selected the modulo
            // wraps back to A. If the selection is not in the stack, the topmost item wins.
            for (int i = 0; i < hits.size(); i++) {
                if (hits.get(i) == view.selectedItem) {
                    return hits.get((i + 1) % hits.size());
                }
            }
        }
        return hits.get(0);
    }

    /**
     * Refits contentRect into the size minus padding at the given aspect ratio, then shifts it by
     * the padding. A changed size starts a 300ms animation and returns true. An unchanged size
     * returns false after resizing the board only if its preview size no longer matches the
     * rectangle.
     */
    public boolean animateResize(int width, int height, float ratio) {
        int preWidth = contentRect.width();
        int preHeight = contentRect.height();
        int preLeft = contentRect.left;
        int preTop = contentRect.top;

        AppHelper.fitCenterPixelRect(contentRect, width - paddingH * 2, height - paddingV * 2, ratio);

        contentRect.left += paddingH;
        contentRect.right += paddingH;
        contentRect.top += paddingV;
        contentRect.bottom += paddingV;

        boolean sizeChanged = preWidth != contentRect.width() || preHeight != contentRect.height();
        if (sizeChanged) {
            // The uniform scale is the smaller axis ratio; example: 400x300 to 200x200 gives
            // min(0.5, 0.667) = 0.5.
            float scaleRatio = Math.min(contentRect.width() * 1f / preWidth, contentRect.height() * 1f / preHeight);
            int deltaWidth = contentRect.width() - preWidth;
            int deltaHeight = contentRect.height() - preHeight;
            int deltaLeft = contentRect.left - preLeft;
            int deltaTop = contentRect.top - preTop;

            MarginLayoutParams bgLp = (MarginLayoutParams) repeatView.getLayoutParams();
            MarginLayoutParams shadowLp = (MarginLayoutParams) shadowView.getLayoutParams();
            MarginLayoutParams coverLp = (MarginLayoutParams) replaceBtnLayer.getLayoutParams();
            // The animator runs from 0 to 1, and each frame is passed to applyResizeFrame through
            // ResizeUpdateListener with the start values and deltas captured here.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ResizeUpdateListener(this, bgLp, preWidth,
                    deltaWidth, preHeight, deltaHeight, preLeft, deltaLeft,
                    preTop, deltaTop, shadowLp, coverLp, scaleRatio));
            animator.addListener(new ScaleResetListener(this, null));
            animator.setDuration(300);
            animator.start();
        } else {
            // When the size is unchanged, the board is still brought back to the rectangle if its
            // preview size differs.
            if (preWidth != (int) drawBoard.preW || preHeight != (int) drawBoard.preH) {
                AppHelper.resizeBoardAndBackground(drawBoard, preWidth, preHeight);
            }
            return false;
        }
        return true;
    }

    public DrawBoard getDrawBoard() {
        return drawBoard;
    }

    public int getEditMode() {
        return editMode;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Applies one animation frame: each dimension is pre + delta * value, truncated to int.
     * Example: width 400, delta -200 and value 0.25 give 350. The background, shadow and replace
     * layer follow this rect, and the texture fades from opaque to transparent.
     */
    public void applyResizeFrame(MarginLayoutParams bgLp, int preWidth, int deltaWidth, int preHeight, int deltaHeight, int preLeft, int deltaLeft, int preTop, int deltaTop, MarginLayoutParams shadowLp, MarginLayoutParams coverLp, float scaleRatio, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        int width = (int) (preWidth + deltaWidth * value);
        bgLp.width = width;
        int height = (int) (preHeight + deltaHeight * value);
        bgLp.height = height;
        int left = (int) (preLeft + deltaLeft * value);
        bgLp.leftMargin = left;
        int top = (int) (preTop + deltaTop * value);
        bgLp.topMargin = top;

        repeatView.setLayoutParams(bgLp);

        shadowLp.width = width;
        shadowLp.height = height + bottomBarHeight;
        shadowLp.leftMargin = left;
        shadowLp.topMargin = top;

        shadowView.setLayoutParams(shadowLp);

        coverLp.width = width;
        coverLp.height = height + bottomBarHeight;
        coverLp.leftMargin = left;
        coverLp.topMargin = top;

        replaceBtnLayer.setLayoutParams(coverLp);

        textureView.setAlpha(1f - value);
        // The texture scale comes from AppHelper.lerpPercent with value as a percentage between 1
        // and scaleRatio, multiplied by the scale field.
        float targetScale = AppHelper.lerpPercent(value * 100, 1, scaleRatio);
        float preScale = scale * targetScale;
        textureView.setScaleY(preScale);
        textureView.setScaleX(preScale);
    }

    /**
     * Runs on a background thread. The released flag is checked before and after the capture,
     * because a release can complete while the bitmap is being read.
     */
    public void genCover() {
        if (released) {
            return;
        }
        Rect rect = new Rect();
        // The capture size comes from a 200x200 box fitted to the board's original aspect ratio.
        AppHelper.fitCenterPixelRect(rect, 200, 200, drawBoard.getOriAspect());
        Bitmap bitmap = textureView.getBitmap(rect.width(), rect.height());
        if (released) {
            // After a release the bitmap is dropped without being written, and it is recycled in
            // both paths.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        if (bitmap != null) {
            BitmapUtil.writeBitmapToFile(bitmap, drawBoard.getCoverPath());
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Expects a float animator; its value is applied as the texture's alpha.
     */
    public void onAlphaAnimation(ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue();
        textureView.setAlpha(alpha);
    }

    /**
     * Subtracts the content offset and divides by view pixels per canvas unit. Example: left 20,
     * width 400 and previewWidth 800 give 0.5, so view x 120 maps to canvas 200.
     */
    public float viewToCanvasX(float x) {
        return (x - contentRect.left) / (contentRect.width() * 1f / previewWidth);
    }

    public float viewToCanvasY(float y) {
        return (y - contentRect.top) / (contentRect.height() * 1f / previewHeight);
    }

    /**
     * Lengths use the difference of two conversions so the content offset cancels; with 0.5 px per
     * unit, a height of 200 units gives 100 px.
     */
    public float toViewHeight(float v) {
        return canvasToViewY(v) - canvasToViewY(0);
    }

    public float toViewWidth(float v) {
        return canvasToViewX(v) - canvasToViewX(0);
    }

    /**
     * Inverse of viewToCanvasX: with the same numbers, 0.5 * 200 + 20 = 120.
     */
    public float canvasToViewX(float x) {
        return contentRect.width() * 1.f / previewWidth * x + contentRect.left;
    }

    public float canvasToViewY(float y) {
        return contentRect.height() * 1.f / previewHeight * y + contentRect.top;
    }

    /**
     * Repeated calls with the same size do nothing; a new size is stored and the content rect is
     * refitted at the board's aspect ratio, which needs a bound board.
     */
    public void setViewSize(int width, int height) {
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
        } else {
            return;
        }
        animateResize(width, height, drawBoard.getOriAspect());
    }

    /**
     * Shows the editing overlay for the current mode: 1 attaches the move controller, 2 binds the
     * border view, 3 attaches the resize controller, and 4 hands the item to the track controller.
     * Only mode 1 on an editable board ends by syncing and showing the replace buttons.
     */
    public void refreshEditViews() {
        // Mode 1 makes sure the edit view exists and is a child of contentLayer, adding it again
        // if it was detached, and starts it with the border, controls and handles off.
        if (selectedItem != null && editMode == 1) {
            if (itemPosEditView == null) {
                itemPosEditView = new ItemPosEditView(getContext());
                itemPosEditView.setActionListener(itemPosListener);
                contentLayer.addView(itemPosEditView);
            } else if (contentLayer.indexOfChild(itemPosEditView) < 0) {
                contentLayer.addView(itemPosEditView);
            }
            itemPosEditView.setVisibility(VISIBLE);
            itemPosEditView.setBorderSelected(false);
            itemPosEditView.setControlsVisible(false);
            itemPosEditView.setSizeHandlesVisible(false);
            if (selectedItem instanceof CanVisible) {
                AreaF area = ((CanVisible) selectedItem).getVisibleParams().area;

                // The item's area is converted from canvas to view pixels, and both the move
                // controller and the edit frame get the same rect.
                itemMoveController.attach(selectedItem, contentLayer, itemPosEditView,
                        canvasToViewX(area.x()),
                        canvasToViewY(area.y()),
                        toViewWidth(area.w()),
                        toViewHeight(area.h()),
                        area.r());

                itemPosEditView.updateLayout(canvasToViewX(area.x()),
                        canvasToViewY(area.y()),
                        toViewWidth(area.w()),
                        toViewHeight(area.h()),
                        area.r());
            }
            setEditIconVisible(false);
        } else if (itemPosEditView != null) {
            itemPosEditView.setVisibility(GONE);
            setEditIconVisible(false);
        }

        // Mode 2 lazily creates the border view and binds it to the selection through the border
        // controller.
        if (selectedItem != null && editMode == 2) {
            if (borderView == null) {
                borderView = new EditBorderView(getContext());
                contentLayer.addView(borderView);
            } else if (contentLayer.indexOfChild(borderView) < 0) {
                contentLayer.addView(borderView);
            }

            borderView.setVisibility(VISIBLE);
            borderController.bind(borderView, selectedItem);
        } else if (borderView != null) {
            borderView.setVisibility(GONE);
            setEditIconVisible(false);
        }

        if (selectedItem != null && editMode == 4) {
            trackController.setItem(selectedItem);
        }

        // Mode 3 works on previewAreaF instead of the visible area. It returns early when that
        // area is missing or the item cannot be replaced, which skips the transform reset and the
        // replace-button sync.
        if (selectedItem != null && editMode == 3) {
            if (itemPosEditView == null) {
                itemPosEditView = new ItemPosEditView(getContext());
                itemPosEditView.setActionListener(itemPosListener);
                contentLayer.addView(itemPosEditView);
            } else if (contentLayer.indexOfChild(itemPosEditView) < 0) {
                contentLayer.addView(itemPosEditView);
            }
            itemPosEditView.setVisibility(VISIBLE);
            itemPosEditView.setBorderSelected(false);
            itemPosEditView.setControlsVisible(false);
            itemPosEditView.setSizeHandlesVisible(false);

            if (selectedItem instanceof CanVisible) {
                AreaF previewAreaF = selectedItem.previewAreaF;
                if (previewAreaF == null || !selectedItem.canReplace) {
                    itemPosEditView.setVisibility(GONE);
                    return;
                }
                resizeController.attach(
                        selectedItem,
                        this,
                        itemPosEditView,
                        canvasToViewX(previewAreaF.x()),
                        canvasToViewY(previewAreaF.y()),
                        toViewWidth(previewAreaF.w()),
                        toViewHeight(previewAreaF.h()),
                        previewAreaF.r());
                itemPosEditView.updateLayout(canvasToViewX(previewAreaF.x()),
                        canvasToViewY(previewAreaF.y()),
                        toViewWidth(previewAreaF.w()),
                        toViewHeight(previewAreaF.h()),
                        previewAreaF.r());
            }
            setEditIconVisible(false);
        } else if (editMode != 1) {
            if (itemPosEditView != null) {
                itemPosEditView.setVisibility(GONE);
                setEditIconVisible(false);
            }
        }

        // Any mode other than 5 resets the transform controller, so a mode-5 gesture does not
        // carry into other modes.
        if (editMode != 5) {
            transformController.reset();
        }

        // Replace buttons exist only on editable boards in mode 1; in every other case the layer
        // is hidden.
        if (readOnly || editMode != 1) {
            setReplaceLayerVisible(false);
            return;
        }

        if (drawBoard != null) {
            // The background comes first and then the materials. Each replaceable CanVisible item
            // gets one button, inflated the first time its id is seen and re-positioned on every
            // refresh.
            ArrayList<ItemBase> items = new ArrayList<>();
            items.add(drawBoard.canvasBg);
            items.addAll(drawBoard.materials);
            List<Integer> ids = new ArrayList<>();
            for (ItemBase item : items) {
                if (!item.canReplace) {
                    continue;
                }
                if (item instanceof CanVisible) {
                    int id;
                    if (!replaceButtons.containsKey(id = item.id)) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_layer_replace_btn, null);
                        view.setLayoutParams(new FrameLayout.LayoutParams(replaceButtonSize, replaceButtonSize));
                        replaceBtnLayer.addView(view);
                        replaceButtons.put(id, view);
                        view.setOnClickListener(v -> {
                        });
                    }
                    ids.add(id);
                    positionReplaceButton(item);
                }
            }

            // Buttons whose ids were not collected are detached and removed through the iterator,
            // which allows deletion during the walk.
            Iterator<Map.Entry<Integer, View>> iterator = replaceButtons.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, View> next = iterator.next();
                int key = next.getKey();
                View value = next.getValue();

                if (!ids.contains(key)) {
                    ViewParent parent = value.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(value);
                    }
                    iterator.remove();
                }
            }
        }
        setReplaceLayerVisible(true);
    }

    /**
     * Does nothing without a board. If the resize animates it returns at once; otherwise it posts
     * a sync and draw, rechecking the renderer in the task, and refreshes the overlays.
     */
    public void updateLayout() {
        if (drawBoard == null) {
            return;
        }

        if (animateResize(viewWidth, viewHeight, drawBoard.getOriAspect())) {
            return;
        }

        if (renderer != null) {
            renderContext.renderEngine.post(() -> {
                if (renderer == null) return;
                renderer.syncBoard();
                renderer.requestDraw(false, null);
            });
        }
        refreshEditViews();
    }

    /**
     * The listener receives item picks, empty picks and the release notification.
     */
    public void setCallback(ItemPickListener listener) {
        clickListener = listener;
    }

    /**
     * A CanvasBg selection is stored but does not refresh the overlays, so the previous edit frame
     * stays as it was.
     */
    public void setSelectedItem(ItemBase item) {
        selectedItem = item;

        if (selectedItem instanceof CanvasBg) {
            return;
        }

        refreshEditViews();
    }

    /**
     * Binds or re-binds a board. Per-board state is reset and old replace buttons are removed,
     * then contentRect is refitted and the board resized to it. Children are built only on the
     * first bind, while later binds just re-lay them out. The view then shows the loading spinner
     * until the first frame arrives.
     */
    public void bindBoard(DrawBoard drawBoard, BoardRenderer renderContext,
                          int width, int height, boolean readOnly) {
        this.drawBoard = drawBoard;
        this.renderContext = renderContext;
        this.readOnly = readOnly;
        this.released = false;

        this.viewWidth = width;
        this.viewHeight = height;
        coverPending = false;
        selectedItem = null;


        paddingH = readOnly ? compactPaddingH : defaultPaddingH;
        paddingV = readOnly ? compactPaddingV : defaultPaddingV;

        // Buttons belong to the previous board's item ids, so they are removed before the new
        // board's ids are laid out.
        if (replaceButtons.size() > 0) {
            for (View value : replaceButtons.values()) {
                ViewParent parent = value.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(value);
                }
            }
            replaceButtons.clear();
        }

        AppHelper.fitCenterPixelRect(contentRect, width - paddingH * 2, height - paddingV * 2, drawBoard.getOriAspect());
        contentRect.left += paddingH;
        contentRect.right += paddingH;
        // The top and bottom are shifted by one extra pixel beyond the vertical padding.
        contentRect.top += 1 + paddingV;
        contentRect.bottom += 1 + paddingV;
        AppHelper.resizeBoard(this.drawBoard, contentRect.width(), contentRect.height());
        setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // First bind: the controllers are created and the children are added in z-order:
        // background, loading spinner, texture, replace layer, shadow, cancel icon, edit icon,
        // watermark.
        if (textureView == null || backgroundLayer == null) {
            itemMoveController = new CanvasItemPosController();
            itemMoveController.addListener(visibleListener);

            resizeController = new ItemPosController();
            resizeController.addListener(resizeListener);

            borderController = new ItemFrameController();

            trackController = new TrackItemController();

            transformController = new ViewAnimator();
            transformController.addListener(transformListener);

            contentLayer = new FrameLayout(getContext());
            contentLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            backgroundLayer = new FrameLayout(getContext());
            backgroundLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            backgroundLayer.setBackground(getContext().getDrawable(R.drawable.shape_canvas_bg));
            repeatView = new View(getContext());
            FrameLayout.MarginLayoutParams lp = new MarginLayoutParams(contentRect.width(), contentRect.height());
            lp.leftMargin = contentRect.left;
            lp.topMargin = contentRect.top;
            repeatView.setLayoutParams(lp);
            repeatView.setBackground(getContext().getDrawable(R.drawable.bg_edit_repeat));
            backgroundLayer.addView(repeatView);
            contentLayer.addView(backgroundLayer);
            backgroundLayer.setVisibility(INVISIBLE);

            loadingView = new ImageView(getContext());
            FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(DisplayUtils2.dpToPx(33), DisplayUtils2.dpToPx(33));
            loadingLp.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(loadingLp);
            loadingView.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
            contentLayer.addView(loadingView);

            textureView = new TextureView(getContext());

            MarginLayoutParams videoLP = new MarginLayoutParams(contentRect.width(), contentRect.height());
            videoLP.leftMargin = contentRect.left;
            videoLP.topMargin = contentRect.top;
            textureView.setLayoutParams(videoLP);
            textureView.setOpaque(false);
            textureView.setSurfaceTextureListener(surfaceListener);
            contentLayer.addView(textureView);

            replaceBtnLayer = new FrameLayout(getContext());
            lp = new MarginLayoutParams(contentRect.width(), contentRect.height());
            lp.leftMargin = contentRect.left;
            lp.topMargin = contentRect.top;
            replaceBtnLayer.setLayoutParams(lp);
            contentLayer.addView(replaceBtnLayer);

            shadowView = new View(getContext());
            MarginLayoutParams shadowLp = new MarginLayoutParams(contentRect.width(), contentRect.height() +
                    bottomBarHeight);
            shadowLp.leftMargin = contentRect.left;
            shadowLp.topMargin = contentRect.top;
            shadowView.setLayoutParams(shadowLp);
            shadowView.setBackground(getResources().getDrawable(R.drawable.shadow_corner_mask));
            contentLayer.addView(shadowView);

            cancelIcon = new ImageView(getContext());
            LayoutParams cancelLP = new LayoutParams(DisplayUtils2.dpToPx(20), DisplayUtils2.dpToPx(20));
            cancelLP.leftMargin = DisplayUtils2.dpToPx(10) + contentRect.left;
            cancelLP.topMargin = DisplayUtils2.dpToPx(7) + contentRect.top;
            cancelIcon.setLayoutParams(cancelLP);
            cancelIcon.setImageResource(R.drawable.edit_bg_bottom_icon_cancel);
            contentLayer.addView(cancelIcon);

            editIconView = new View(getContext());
            LayoutParams iconLP = new LayoutParams(editIconSize, editIconSize);
            editIconView.setLayoutParams(iconLP);
            editIconView.setBackgroundColor(0xff00ffff);
            editIconView.setBackground(getResources().getDrawable(R.drawable.edit_icon_edit1));
            contentLayer.addView(editIconView);
            editIconView.setVisibility(INVISIBLE);
            // Tapping the edit icon switches to mode 4, which hands the selection to the track
            // controller.
            editIconView.setOnClickListener(v -> {
                setEditMode(4);
            });

            watermarkView = new ImageView(getContext());
            LayoutParams watermarkLP = new LayoutParams(watermarkWidth, watermarkHeight);
            watermarkLP.leftMargin = DisplayUtils2.dpToPx(18) + contentRect.left;
            watermarkLP.topMargin = contentRect.bottom - DisplayUtils2.dpToPx(18) - DisplayUtils2.dpToPx(21);
            watermarkView.setLayoutParams(watermarkLP);
            watermarkView.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_watermark_pokecut));
            contentLayer.addView(watermarkView);

            addView(contentLayer);

            // The overlays are refreshed once the children exist, so the replace layer and buttons
            // match the new board.
            refreshEditViews();
        } else {
            layoutViews();
        }
        // The preview size is read after the board was resized above, so the conversions match the
        // new rect.
        previewWidth = (int) this.drawBoard.preW;
        previewHeight = (int) this.drawBoard.preH;
        backgroundLayer.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        // The cancel icon is shown only on read-only boards with coverEnabled set.
        cancelIcon.setVisibility(readOnly && coverEnabled ? VISIBLE : GONE);
        setReplaceLayerVisible(false);
        firstLoad = false;

        // layoutOverlay re-places the watermark at the 8dp inset, replacing the position it was
        // created with; the watermark is then hidden.
        layoutOverlay();

        watermarkView.setVisibility(GONE);
    }

    /**
     * Places the edit icon centred just below the edit frame's bottom edge and rotates that point
     * with the frame about the frame's centre. Example at rotation 0: x 100, y 50, 200x100 and a
     * 40px icon give the point (200, 170) and the icon at (180, 150). Passing true needs the edit
     * frame to exist; false skips that check.
     */
    public void setEditIconVisible(boolean visible) {
        if (visible && itemPosEditView.getVisibility() == VISIBLE) {
            float editViewX = itemPosEditView.getX();
            float editViewY = itemPosEditView.getY();
            ViewGroup.LayoutParams lp = itemPosEditView.getLayoutParams();
            float width = lp.width;
            float height = lp.height;
            float rotation = itemPosEditView.getRotation();
            float pivotX = editViewX + width / 2f;
            float pivotY = editViewY + height / 2f;

            tmpPoints[0] = pivotX - editIconSize / 2f + editIconSize / 2f;
            tmpPoints[1] = editViewY + height + editIconSize / 2f;
            tmpMatrix.reset();
            tmpMatrix.setRotate(rotation, pivotX, pivotY);
            tmpMatrix.mapPoints(tmpPoints);

            editIconView.setX(tmpPoints[0] - editIconSize / 2f);
            editIconView.setY(tmpPoints[1] - editIconSize / 2f);
            editIconView.setRotation(rotation);
        }
        editIconView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Setting the current mode again is a no-op; a new mode rebuilds the overlays for the current
     * selection.
     */
    public void setEditMode(int mode) {
        if (editMode == mode) {
            return;
        }

        editMode = mode;
        refreshEditViews();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Read-only boards consume no touches, so they reach the parent.
        if (readOnly) {
            return false;
        }
        try {
            // Mode 0 consumes every touch without acting. Modes 1 to 5 forward the touch to their
            // controller and consume it, and report false only before bindBoard has built the
            // controller. An unknown mode, or an exception thrown by a controller, returns false.
            switch (editMode) {
                case 0:
                    return true;
                case 1:
                    if (itemMoveController == null) {
                        return false;
                    }
                    itemMoveController.handleTouch(this, event);
                    return true;
                case 2:
                    if (borderController == null) {
                        return false;
                    }
                    borderController.handleTouch(this, event);
                    return true;
                case 3:
                    if (resizeController == null) {
                        return false;
                    }
                    resizeController.handleTouch(this, event);
                    return true;
                case 4:
                    if (trackController == null) {
                        return false;
                    }
                    trackController.handleTouch(this, event);
                    return true;
                case 5:
                    if (transformController == null) {
                        return false;
                    }
                    transformController.handleTouch(this, event);
                    return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
