/*
 * Lets the user hand-erase parts of the image passed in the intent, keeping each saved stroke as
 * an undoable step, and on Done turns the result into a trimmed cutout that seeds a new project.
 * An EraserPanel edits brush parameters and reports through controllerListener, while an
 * EraserView draws strokes and reports through eraserViewListener. onEnd raises pendingTasks, and
 * onBitmap lowers it after writing the stroke bitmap to a PNG on a background thread. Undo, redo,
 * cancel and done wait until that count is zero by parking themselves in pendingAction. The undo
 * and redo stacks hold EraserManualOp pairs of old and new parameters, and their cutout files are
 * deleted once unreachable.
 */
package com.welnolix.background.remover.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.EraserActivityBinding;
import com.welnolix.background.remover.cutout.CutoutHelper;
import com.welnolix.background.remover.magnifier.MagnifierController;
import com.welnolix.background.remover.dialog.CallbackDialog;
import com.welnolix.background.remover.dialog.LoadingDialog;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.op.material.EraserManualOp;
import com.welnolix.background.remover.model.project.ImageDrawBoard;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.panel.EraserPanel;
import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.TimeFormat;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;
import com.welnolix.background.remover.utils.graphics.IntSize;
import com.welnolix.background.remover.widget.EraserView;

import com.welnolix.background.remover.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EraserActivity extends FullScreenActivity {

    private EraserActivityBinding binding;
    private LoadingDialog loadingDialog;

    private ImageDrawBoard imageDrawBoard;

    private EraserPanel eraserController;
    /**
     * Receives panel events. The preview handlers size paintPreview from the brush size fraction
     * times the eraser bounds width, and the others record edits and redraw the EraserView.
     */
    private EraserPanel.EraserListener controllerListener = new EraserPanel.EraserListener() {
        @Override
        public void onShowPreview(boolean b, EraserParams params) {
            // Shows the cursor circles at the centre of mainContainer by reusing the stroke
            // listener's cursor handler, so the preview is placed the same way as during a touch.
            eraserViewListener.onCursor(b, binding.mainContainer.getWidth() / 2f, binding.mainContainer.getHeight() / 2f);
        }

        @Override
        public void onHidePreview(boolean b, EraserParams params) {
            // With b true the preview stays fully visible at the current radius, hardness and
            // alpha. With b false the on-canvas circles are resized to the new parameters and the
            // preview fades out over 150 ms.
            if (b) {
                // Radius in pixels is the size fraction times the bounds width, so 0.05 of 1000 px
                // gives 50. Alpha is scaled by 255, so 1.0 gives 255.
                binding.paintPreview.setRadius((int) (params.getSizePreview() * eraserView.bounds.width()));
                binding.paintPreview.setBlurLevel(params.hardnessPro);
                binding.paintPreview.setPaintAlpha((int) (params.getAlpha() * 255f));
                binding.paintPreview.invalidate();
                binding.paintPreview.setVisibility(View.VISIBLE);
                binding.paintPreview.setAlpha(1f);
                // Cancels any animation left on the view so an earlier fade cannot hide it again.
                binding.paintPreview.clearAnimation();
            } else {
                updateBrushSize(EraserActivity.this);
                UiUtils.fadeOut(binding.paintPreview, 150, null);
            }
        }

        @Override
        public void onUpdate(EraserParams params, boolean addWhite, boolean resetMode) {
            // resetMode switches the EraserView to mode 1 before the new parameters are stored.
            if (resetMode) {
                eraserView.setMode(1);
            }

            // The board gets a fresh EraserParams built from params before setSafe() is applied to
            // params. The view is only redrawn when addWhite is set.
            imageDrawBoard.eraserParams = new EraserParams(params);
            params.setSafe();
            if (addWhite) {
                eraserView.refresh();
            }
        }

        @Override
        public void onReset() {
            eraserView.requestBitmap();
        }

        // Records a step whose media is a clone of the MediaInfo from the intent. It pushes that
        // step, marks the session as edited and flags the board with needReset so the EraserView
        // redraws from it.
        @Override
        public void onRefresh() {
            eraserView.setMode(0);
            EraserParams params = new EraserParams(eraserController.getParams());
            // If cloning fails, the stack trace is printed and params keeps whatever mediaInfo the
            // new EraserParams already holds.
            try {
                params.mediaInfo = mediaInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // addOperation runs first because it records eraserController.getParams() as the
            // step's old state before these parameters become the new one.
            addOperation(params);
            hasEdits = true;
            imageDrawBoard.eraserParams.copyValue(params);
            imageDrawBoard.eraserParams.needReset = true;
            eraserView.refresh();
        }

        // Uses the same preview setup as the visible branch of onHidePreview, but the preview
        // fades out only after 2000 ms.
        @Override
        public void onParamsChanged(EraserParams params) {
            binding.paintPreview.setRadius((int) (params.getSizePreview() * eraserView.bounds.width()));
            binding.paintPreview.setBlurLevel(params.hardnessPro);
            binding.paintPreview.setPaintAlpha((int) (params.getAlpha() * 255f));
            binding.paintPreview.invalidate();
            binding.paintPreview.setVisibility(View.VISIBLE);
            binding.paintPreview.setAlpha(1f);
            binding.paintPreview.clearAnimation();
            UiUtils.fadeOut(binding.paintPreview, 2000, null);
        }
    };

    /**
     * The MediaInfo from the launching intent. applyMask decodes its filePath, and none of the
     * stack cleanups delete its filePath or cutoutPath.
     */
    private MediaInfo mediaInfo;
    /**
     * Set whenever a step is pushed. onBack asks for confirmation only when it is true.
     */
    private boolean hasEdits;

    private EraserView eraserView;

    /**
     * Shared with the EraserView. onFrame has it capture mainContainer, and onDestroy releases it.
     */
    private MagnifierController maskRenderer;

    /**
     * A single deferred action, run on the main thread once the last pending stroke file is
     * written. A newer request replaces an older one.
     */
    private Runnable pendingAction;
    /**
     * Cached snapshot of bigColorView, rebuilt in onFrame whenever its size no longer matches the
     * view.
     */
    private Bitmap maskBitmap;

    /**
     * Counts strokes whose bitmap is not yet written. onEnd increments it and onBitmap decrements
     * it after the write.
     */
    private AtomicInteger pendingTasks;

    /**
     * Centres smallColorView on the point. bigColorView is centred there too but raised by the
     * offset fraction of the bounds height, so offset 0.1 with 1200 px bounds puts it 120 px
     * higher.
     */
    static void positionViews(EraserActivity activity, float x, float y) {
        View ghostView = activity.binding.smallColorView;
        ghostView.setX(x - ghostView.getWidth() / 2f);
        ghostView.setY(y - ghostView.getHeight() / 2f);
        float maskHeight = activity.eraserView.bounds.height();
        float maskOffset = activity.imageDrawBoard.eraserParams.getOffset() * maskHeight;
        activity.binding.bigColorView.setX(x - activity.binding.bigColorView.getWidth() / 2f);
        activity.binding.bigColorView.setY(y - activity.binding.bigColorView.getHeight() / 2f - maskOffset);
    }

    /**
     * Sizes both cursor circles as diameters. The small one is twice (int)(1% of the bounds
     * width), so 1080 px gives 10*2 = 20 px. The big one is twice (int)(sizePreview*width), so
     * 0.05 gives 54*2 = 108 px.
     */
    static void updateBrushSize(EraserActivity activity) {
        Rect bounds = activity.eraserView.bounds;
        int ghostSize = (int) (0.01f * bounds.width()) * 2;
        float maskWidth = bounds.width();
        int maskSize = (int) (activity.imageDrawBoard.eraserParams.getSizePreview() * maskWidth) * 2;
        FrameLayout.LayoutParams ghostParams = (FrameLayout.LayoutParams) activity.binding.smallColorView.getLayoutParams();
        // Layout is only requested when a size actually changes, and a corner radius of half the
        // size keeps the view circular.
        if (ghostParams.width != ghostSize || ghostParams.height != ghostSize) {
            ghostParams.width = ghostSize;
            ghostParams.height = ghostSize;
            activity.binding.smallColorView.requestLayout();
            activity.binding.smallColorView.setCornerRadius(ghostSize / 2f);
        }

        FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) activity.binding.bigColorView.getLayoutParams();
        if (maskParams.width != maskSize || maskParams.height != maskSize) {
            maskParams.width = maskSize;
            maskParams.height = maskSize;
            activity.binding.bigColorView.requestLayout();
            activity.binding.bigColorView.setCornerRadius(maskSize / 2f);
        }
    }


    /**
     * Stroke lifecycle from the EraserView. onStart and onFrame drive the cursor and magnifier
     * during a touch, onEnd marks a pending save, and onBitmap delivers the stroke bitmap.
     */
    private EraserView.StrokeListener eraserViewListener = new EraserView.StrokeListener() {
        @Override
        public void onCancel() {
            // While strokes are still being saved, the cancel is replayed from onBitmap once the
            // count reaches zero, so it sees the final undo stack.
            if (pendingTasks.get() != 0) {
                pendingAction = this::onCancel;
                return;
            }
            EraserParams lastParams = null;
            // The panel is reset to the newest step's new parameters, or loadParams(null) is
            // called when no step exists.
            if (!undoStack.isEmpty()) {
                lastParams = undoStack.get(undoStack.size() - 1).newParams;
            }
            if (eraserController != null) {
                eraserController.loadParams(lastParams);
            }
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            ThreadUtils.runInBackground(() -> {
                // Each stroke file under eraser/ is named by its save time in milliseconds.
                String path = StoragePaths.getInstance().getImagesDir() + "eraser/" + TimeFormat.timestampMillis() + ".png";
                EraserParams newParam = new EraserParams(eraserController.getParams());
                newParam.mediaInfo.cutoutPath = path;
                // The cut covers the whole fixed size, from (0,0) to fixedW by fixedH, because the
                // stroke bitmap is not trimmed.
                newParam.mediaInfo.setCutInfo(new CutInfo(0, 0, newParam.mediaInfo.fixedW(), newParam.mediaInfo.fixedH()));
                // The step is posted before the file is written, so the undo stack can hold a path
                // whose PNG is still being saved. The pendingTasks check keeps undo and done from
                // acting before the write ends.
                ThreadUtils.postOnMainThread(() -> {
                    addOperation(newParam);
                    hasEdits = true;
                    imageDrawBoard.eraserParams.copyValue(newParam);
                });
                BitmapUtil.writeBitmapToFile(bitmap, path);
                // Decrementing after the write and before the posted check means the deferred
                // action runs only after this file is on disk.
                pendingTasks.decrementAndGet();
                BitmapUtil.recycleBitmap(bitmap);
                // The check is posted so that pendingAction is only read and written on the main
                // thread.
                ThreadUtils.postOnMainThread(() -> {
                    if (pendingTasks.get() == 0 && pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                });
            });
        }

        @Override
        public void onStart() {
            updateBrushSize(EraserActivity.this);
            if (eraserController != null) {
                eraserController.refresh();
            }
        }

        @Override
        public void onFrame() {
            // A cached snapshot whose size differs from bigColorView is recycled so that it is
            // rebuilt below.
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                if (maskBitmap.getWidth() != binding.bigColorView.getWidth() || maskBitmap.getHeight() != binding.bigColorView.getHeight()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
            }

            if (maskBitmap == null || maskBitmap.isRecycled()) {
                EraserActivity activity = EraserActivity.this;
                View maskView = activity.binding.bigColorView;
                Bitmap maskBitmap = null;
                // A view that is not laid out yet (zero width or height) leaves maskBitmap null,
                // and the next frame tries again.
                if (maskView != null && maskView.getWidth() != 0 && maskView.getHeight() != 0) {
                    maskBitmap = Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.ARGB_8888);
                    maskView.draw(new Canvas(maskBitmap));
                }
                activity.maskBitmap = maskBitmap;
            }

            // On each frame the magnifier captures mainContainer and refreshes.
            MagnifierController renderer = maskRenderer;
            renderer.captureFrom(binding.mainContainer);
            renderer.update();
        }

        @Override
        public void onEnd() {
            // Raised here and lowered in onBitmap. Between the two, undo, redo, cancel and done
            // are deferred.
            pendingTasks.incrementAndGet();
        }

        @Override
        public void onCursor(boolean visible, float x, float y) {
            // Showing the cursor hides the brush preview at once and moves both circles. Hiding
            // uses INVISIBLE, so the circles keep their layout size.
            if (visible) {
                View ghostView = binding.paintPreview;
                ghostView.clearAnimation();
                ghostView.setVisibility(View.GONE);
                positionViews(EraserActivity.this, x, y);
                if (binding.smallColorView.getVisibility() != View.VISIBLE) {
                    binding.smallColorView.setVisibility(View.VISIBLE);
                    binding.bigColorView.setVisibility(View.VISIBLE);
                }
            } else {
                binding.smallColorView.setVisibility(View.INVISIBLE);
                binding.bigColorView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Re-decodes the source file with a pixel budget equal to src's area and draws it at the
     * origin of a new ARGB bitmap. It then draws src over that with DST_IN, so each output pixel
     * keeps the source colour scaled by src's alpha. Both inputs are recycled, and a failed decode
     * returns null.
     */
    private Bitmap applyMask(Bitmap src) {
        String path = mediaInfo.filePath;
        int maxSize = src.getWidth() * src.getHeight();
        Bitmap original = BitmapUtil.decodeScaledFile(path, maxSize);
        if (original == null) {
            BitmapUtil.recycleBitmap(src);
            return null;
        }

        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(original, 0, 0, paint);
        BitmapUtil.recycleBitmap(original);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new RectF(0, 0, src.getWidth(), src.getHeight()), paint);
        if (dst != src) {
            BitmapUtil.recycleBitmap(src);
        }

        return dst;
    }

    /**
     * Must run before the panel is built, because the panel receives imageDrawBoard.eraserParams
     * and later pushes onto the stacks. Initial parameters come from the intent's MediaInfo.
     */
    private void initState() throws CloneNotSupportedException {
        imageDrawBoard = new ImageDrawBoard(mediaInfo);
        imageDrawBoard.eraserParams = new EraserParams(mediaInfo);

        pendingTasks = new AtomicInteger();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
    }

    /**
     * Pressing the compare button disables erasing and releasing it enables erasing again. Other
     * actions leave the state unchanged.
     */
    private void handleTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eraserView.setEraserDisabled(true);
                break;
            case MotionEvent.ACTION_UP:
                eraserView.setEraserDisabled(false);
                break;
        }
    }

    /**
     * Creates the dialog lazily and avoids showing it twice when several deferred calls stack up.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EraserActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The key matches the extra that MainActivity puts on its intent. Without it the screen
        // finishes at once.
        mediaInfo = getIntent().getParcelableExtra("mediaInfo");
        if (mediaInfo == null) {
            UiUtils.showToastRes(R.string.error);
            finish();
            return;
        }

        // A failure here finishes the activity early, which is why onDestroy checks the views and
        // stacks for null.
        try {
            initState();
        } catch (Exception e) {
            UiUtils.showToastRes(R.string.error);
            finish();
            return;
        }

        eraserController = new EraserPanel(this, binding.bottomBar, imageDrawBoard.eraserParams, new EraserCallback(this));
        eraserController.setCallback(controllerListener);
        eraserController.show(false);

        maskRenderer = new MagnifierController(this);
        eraserView = new EraserView(this, maskRenderer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 so it sits beneath mainContainer's other children.
        binding.mainContainer.addView(eraserView, 0, params);
        eraserView.setup(imageDrawBoard);
        eraserView.setMode(0);
        eraserView.setListener(eraserViewListener);

        // Returning true consumes the gesture, so the compare button also receives the matching UP
        // event.
        binding.ivCompare.setOnTouchListener((v, event) -> {
            handleTouch(event);
            return true;
        });
    }

    @Override
    protected void onDestroy() {
        // These null checks cover an onCreate that finished before the views were created.
        if (maskRenderer != null) {
            maskRenderer.release();
        }
        if (eraserView != null) {
            eraserView.release();
        }

        BitmapUtil.recycleBitmap(maskBitmap);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        // Stroke files left on the redo stack are deleted, as are middle undo entries; the first
        // entry and the last two are kept. Paths equal to the source or its current cutout are
        // always kept. After an early finish there are no stacks.
        if (undoStack != null) ThreadUtils.runInBackground(() -> {
            for (EraserManualOp op : redoStack) {
                String path = op.newParams.mediaInfo.cutoutPath;
                if (path.equals(mediaInfo.filePath) || mediaInfo.cutoutPath.equals(path)) {
                    continue;
                }
                FileUtils.deleteFile(path);
            }
            // With five entries the loop deletes indexes 1 and 2 only. With three or fewer entries
            // it deletes nothing.
            for (int i = 1; i < undoStack.size() - 2; i++) {
                EraserManualOp op = undoStack.get(i);
                String path = op.newParams.mediaInfo.cutoutPath;
                if (path.equals(mediaInfo.filePath) || mediaInfo.cutoutPath.equals(path)) {
                    continue;
                }
                FileUtils.deleteFile(path);
            }
        });
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eraserView != null) eraserView.refresh();
    }

    @Override
    public void onBackPressed() {
        onBack(null);
    }

    /**
     * Throttled by isClickAllowed. When there are edits, a CallbackDialog confirms before finish.
     */
    public void onBack(View view) {
        if (!UiUtils.isClickAllowed())
            return;
        if (!hasEdits) {
            finish();
            return;
        }

        CallbackDialog dialog = new CallbackDialog(this);
        dialog.setCallback(this::finish);
        dialog.show();
    }

    /**
     * While strokes are being saved, this shows the loading dialog and retries after the last
     * save. Otherwise it moves the newest step to the redo stack and hands it to the panel's
     * undoParams.
     */
    public void onUndo(View view) {
        if (pendingTasks.get() != 0) {
            showLoading();
            pendingAction = () -> {
                dismissLoading();
                onUndo(view);
            };
        } else {
            if (undoStack.isEmpty())
                return;

            CutoutHelper.cancelAll();
            EraserManualOp op = undoStack.remove(undoStack.size() - 1);
            redoStack.add(op);
            eraserController.undoParams(op);
            refreshButtons();
        }
    }

    /**
     * Mirrors onUndo: it takes the newest redo step back onto the undo stack and hands it to the
     * panel's redoParams.
     */
    public void onRedo(View view) {
        if (pendingTasks.get() != 0) {
            showLoading();
            pendingAction = () -> {
                dismissLoading();
                onRedo(view);
            };
        } else {
            if (redoStack.isEmpty())
                return;

            CutoutHelper.cancelAll();
            EraserManualOp op = redoStack.remove(redoStack.size() - 1);
            undoStack.add(op);
            eraserController.redoParams(op);
            refreshButtons();
        }
    }

    /**
     * Waits for pending saves, then captures the EraserView at a capped size, masks the source
     * with it, trims to opaque bounds and passes the bitmap and crop to onCutoutResult.
     */
    public void onDone(View view) {
        CutoutHelper.cancelAll();
        showLoading();
        if (pendingTasks.get() != 0) {
            pendingAction = () -> onDone(view);
            return;
        }

        MediaInfo newMedia = null;
        try {
            newMedia = imageDrawBoard.eraserParams.mediaInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (newMedia == null) {
            return;
        }

        // needReset and needResWhite are set before capture. onCutoutResult sets needResWhite back
        // to false and refreshes the view.
        imageDrawBoard.eraserParams.needReset = true;
        imageDrawBoard.needResWhite = true;

        MediaInfo clonedMedia = newMedia;
        Callback<Pair<Bitmap, CropRect>> callback = it -> onCutoutResult(clonedMedia, it);
        CropRect scratchCrop = new CropRect();
        // The capture area is capped at 4,000,000 pixels. A fixed area of 12,000,000 passes
        // 4,000,000 to the size helper with the aspect from fixedA(), while a smaller area passes
        // unchanged.
        IntSize size = GeometryUtils.sizeFromAreaAndAspect(Math.min(4000000, mediaInfo.getFixedArea()), mediaInfo.fixedA());
        eraserView.captureBitmap(size.width, size.height, bitmap -> ThreadUtils.runInBackground(() -> {
            Bitmap masked = applyMask(bitmap);
            if (masked == null) {
                callback.onCallback(null);
                return;
            }
            // scale maps captured pixels back to the fixed width. For example, fixedW 4000 over a
            // 2000 px capture gives 2, which doubles the crop that the trim call wrote into
            // scratchCrop.
            float scale = 1f * mediaInfo.fixedW() / masked.getWidth();
            Bitmap finalBitmap = BitmapUtil.cropToOpaqueBounds(masked, scratchCrop, true);
            // A null trim result is reported through the same null callback as a failed decode.
            if (finalBitmap == null) {
                callback.onCallback(null);
                return;
            }
            scratchCrop.scale(scale);
            callback.onCallback(Pair.create(finalBitmap, scratchCrop));
        }));
    }

    /**
     * Runs on the background thread of onDone's capture. The toast, dialog dismissal and project
     * creation are posted to the main thread.
     */
    public void onCutoutResult(MediaInfo newMedia, Pair<Bitmap, CropRect> result) {
        imageDrawBoard.eraserParams.needReset = true;
        imageDrawBoard.needResWhite = false;
        eraserView.refresh();

        // A null result shows the no-valid-content toast and leaves the user on the eraser screen.
        if (result == null) {
            ThreadUtils.postOnMainThreadDelayed(() -> {
                UiUtils.showToastAsync(getString(R.string.there_is_no_valid_content));
                dismissLoading();
            }, 0);
            return;
        }

        Bitmap trimmed = result.first;
        CropRect actualRect = result.second;

        // CutInfo takes the scaled crop rectangle as integer source coordinates.
        newMedia.setCutInfo(new CutInfo(actualRect.xInt(), actualRect.yInt(), actualRect.wInt(), actualRect.hInt()));

        String cachedPath = StoragePaths.getInstance().getImagesDir() + "cutout/" + TimeFormat.timestamp() + ".png";
        BitmapUtil.writeBitmapToFile(trimmed, cachedPath);
        BitmapUtil.recycleBitmap(trimmed);

        newMedia.cutoutPath = cachedPath;
        ThreadUtils.postOnMainThreadDelayed(() -> createProject(newMedia), 0);
    }

    /**
     * Wraps the cutout media in a one-item list and builds a project from it. After existing
     * projects load, it adds the project through ProjectManager with an OpenEditCallback. A null
     * project stops after the loading dialog is dismissed.
     */
    public void createProject(MediaInfo newMedia) {
        dismissLoading();
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(newMedia);
        ProjectModel project = ProjectModel.createProjectByCutInfo(mediaInfos);
        ProjectManager projectManager = ProjectManager.getInstance();
        ICallback openEditCallback = new OpenEditCallback(EraserActivity.this, project);
        if (project == null) {
            return;
        }

        projectManager.loadProjects(projects -> projectManager.addAndNotify(project, openEditCallback, projects));
    }

    /**
     * Each op pairs the panel's parameters before a step with those after it, and the last element
     * is the newest.
     */
    private List<EraserManualOp> undoStack;
    private List<EraserManualOp> redoStack;

    /**
     * Pushes a step whose old state is the panel's current parameters, so it must be called before
     * the panel adopts params. Any new step discards the redo history.
     */
    public void addOperation(EraserParams params) {
        undoStack.add(new EraserManualOp(eraserController.getParams(), params));
        // redo entries become unreachable, so their cutout files are deleted
        List<EraserManualOp> staticRedoStack = new ArrayList<>(redoStack);
        // The snapshot lets the background loop run while redoStack is cleared on this thread.
        ThreadUtils.runInBackground(() -> {
            for (EraserManualOp op : staticRedoStack) {
                String path = op.newParams.mediaInfo.cutoutPath;
                if (path.equals(mediaInfo.filePath) || mediaInfo.cutoutPath.equals(path)) {
                    continue;
                }
                FileUtils.deleteFile(path);
            }
        });
        redoStack.clear();

        eraserController.copyParams(params);
        refreshButtons();
    }

    /**
     * The selected state shows whether each button has a step to act on.
     */
    private void refreshButtons() {
        binding.ivUndo.setSelected(!undoStack.isEmpty());
        binding.ivRedo.setSelected(!redoStack.isEmpty());
    }
}
