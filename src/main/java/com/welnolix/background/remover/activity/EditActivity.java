/*
 * Runs the background-editing screen for one saved project, found by the "project_id" extra of the
 * launching intent. Once the project loads, an OperatorHub applies edit ops to it and a
 * BoardRenderer draws its boards into the edit view. The background and ratio panels turn user
 * choices into ReplaceBgOp and DrawBoardSizeOp, which run through the hub. The OperationListener
 * refreshes the view only for the board on screen. Color-pick mode captures the edit view into a
 * bitmap and reads pixels under the touch. Saving persists the project, renders it, then writes
 * the first board's export result to the gallery.
 */
package com.welnolix.background.remover.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import butterknife.ButterKnife;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.EditActivityBinding;
import com.welnolix.background.remover.dialog.LoadingDialog;
import com.welnolix.background.remover.dialog.SaveProgressDialog;
import com.welnolix.background.remover.dialog.RateDialog;
import com.welnolix.background.remover.edit.OperationListener;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.model.SaveConfig;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.op.drawboard.BatchAddDrawBoardOp;
import com.welnolix.background.remover.model.op.drawboard.DrawBoardSizeOp;
import com.welnolix.background.remover.model.op.material.ReplaceBgOp;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.SizeParams;
import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.panel.BackgroundPanel;
import com.welnolix.background.remover.panel.IntCallback;
import com.welnolix.background.remover.panel.RatioPanel;
import com.welnolix.background.remover.prefs.StatusPrefs;
import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.util.VibratorUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.widget.CanvasCache;
import com.welnolix.background.remover.widget.ExportCard;
import com.welnolix.background.remover.widget.FloatTip;
import com.welnolix.background.remover.widget.ItemPickListener;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;
import com.welnolix.background.remover.widget.export.CoverGenerator;
import com.welnolix.background.remover.widget.colorPicker.ColorPickerView;
import com.welnolix.background.remover.widget.preview.PreviewPopupView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most fields stay null until the task posted by loadProject has run with a project, and both
 * panels are built lazily on first use, so listeners are bound only after a successful load.
 */
public class EditActivity extends FullScreenActivity {


    EditActivityBinding binding;

    /**
     * Pixel source for color picking; it may be null or recycled, which pickColorAt checks before
     * reading, and it is recycled on each pick-mode switch and in onDestroy.
     */
    private Bitmap snapshot;
    Project project;
    private ProjectModel projectModel;
    private OperatorHub operationRunner;
    BoardRenderer drawBoardController;

    private CoverGenerator projectMonitor;
    private BackgroundPanel bgPanel;
    private ItemBase selectedItem;
    /**
     * Posted to the edit view and cleared once a release finishes while changeToSelect is set.
     */
    private Runnable pendingShowRunnable;
    private Runnable pendingRunnable;

    /**
     * A value of -1 means no selection is pending; onReleased resets it to -1 after a select
     * switch.
     */
    private int pendingSelectId = -1;
    private RatioPanel sizePanel;
    /**
     * onReleased checks this before changeToSelect, so when both flags are set only this one is
     * consumed on that release.
     */
    private boolean changeToMain = false;
    private boolean changeToSelect = false;
    /**
     * Edit mode the canvas had before pick mode started; it is restored on exit, and stays at the
     * field default 0 if no canvas existed on entry.
     */
    private int savedEditMode;

    /**
     * Non-null only during pick mode; onPointUp hands it the picked color.
     */
    private IntCallback colorPickListener;

    /**
     * Swaps the panel area for the picker overlay (or back) and parks the canvas in edit mode 0
     * while picking, so touches feed the picker instead of editing items.
     */
    private void setColorPickMode(boolean toPick, IntCallback resultCallback) {
        binding.pickerLayout.setVisibility(toPick ? View.VISIBLE : View.INVISIBLE);
        getBgPanel().setVisible(!toPick);
        binding.panelArea.setVisibility(toPick ? View.INVISIBLE : View.VISIBLE);
        binding.colorPickerView.setVisibility(toPick ? View.VISIBLE : View.GONE);


        PxCanvasView canvas = binding.editView.getEditPanel();
        if (canvas != null) {
            if (toPick) {
                savedEditMode = canvas.getEditMode();
                binding.editView.getEditPanel().setEditMode(0);
            } else {
                binding.editView.getEditPanel().setEditMode(savedEditMode);
            }
        }
        // Seeds the marker at the edit view's center, e.g. (540, 960) for a 1080x1920 view. On
        // entry the previous snapshot is already recycled or null, so only the marker moves. On
        // exit the current snapshot is still alive here and its center pixel may be read.
        colorPickCallback.onPointDown(new Point(binding.editView.getWidth() / 2,
                binding.editView.getHeight() / 2));

        // Each session works on a fresh capture. captureSnapshot fills the field from a background
        // thread, so touches made before it finishes only move the marker.
        BitmapUtil.recycleBitmap(snapshot);
        if (toPick) {
            colorPickListener = resultCallback;
            ThreadUtils.runInBackground(this::captureSnapshot);
        } else {
            colorPickListener = null;
        }
    }

    private void renderCurrentBoard() {
        // With no current board there is nothing to preview, and no dialog is left open.
        DrawBoard board = getCurrentBoard();
        if (board == null) return;
        LoadingDialog loading = new LoadingDialog(this);
        loading.show();
        // Passed through to showPreview, which calls it first, so the dialog closes even when
        // rendering yields a null bitmap.
        ICallback done = loading::dismiss;

        ThreadUtils.runInBackground(() -> {
            // Renders at the screen's width and height; the result arrives on the renderer's
            // thread and showPreview moves it to the main thread.
            drawBoardController.renderBoard(board, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), bitmap -> showPreview(done, bitmap));
        });
    }

    /**
     * Precondition: boards is non-empty, which exportProject checks first. The first board's
     * original width and height set the PNG config, and that board is the one handed to
     * exportImage off the main thread.
     */
    private void exportBoards(List<DrawBoard> boards) {

        DrawBoard firstBoard = boards.get(0);

        SaveConfig config = new SaveConfig("PNG", new int[]{firstBoard.getOriW(), firstBoard.getOriH()});

        ExportCard exportCard = new ExportCard(this, firstBoard,0);

        ThreadUtils.runInBackground(() -> {
            exportImage( firstBoard, exportCard, config);
        });
    }

    /**
     * Chain: stored projects are loaded, the one with this id is looked up, persistProject saves
     * and renders, and the complete callback then starts the export.
     */
    private void exportProject() {
        // Runs after rendering finishes and skips the export when the project has no boards.
        ICallback complete = () -> {
            if (project.boards.isEmpty()) {
                return;
            }
            exportBoards(project.boards);
        };

        ProjectManager manager = ProjectManager.getInstance();
        long projectId = projectModel.getProjectId();
        Callback<ProjectModel> projectCallback = model -> persistProject(complete, model);
        manager.loadProjects(projects -> ProjectManager.findProject(projectId, projectCallback, projects));
    }

    /**
     * Down and move both move the marker and sample a color; only up delivers the color to the
     * panel's callback.
     */
    private ColorPickerView.ColorPickerListener colorPickCallback = new ColorPickerView.ColorPickerListener() {
        @Override
        public void onPointMove(Point p) {
            pickColorAt(p.x, p.y);
        }

        @Override
        public void onPointDown(Point p) {
            pickColorAt(p.x, p.y);
        }

        @Override
        public void onPointUp(Point p) {
            if (colorPickListener != null) {
                colorPickListener.onValue(binding.colorPickerView.pickedColor);
            }
        }

        // Two bounds checks are needed. The first keeps the marker inside the picker view. The
        // second guards getPixel, since the snapshot's size may differ from the picker's. With a
        // 1080-wide picker and a 900-wide snapshot, a touch at x=1000 moves the marker but keeps
        // the old color.
        public void pickColorAt(float touchX, float touchY) {
            if (touchX < 0 || touchY < 0
                    || touchX >= binding.colorPickerView.getWidth()
                    || touchY >= binding.colorPickerView.getHeight()) {
                return;
            }

            binding.colorPickerView.touchPoint = new Point((int)touchX, (int)touchY);
            binding.colorPickerView.invalidate();

            if (snapshot == null || snapshot.isRecycled()) {
                return;
            }

            if (touchX < 0 || touchY < 0
                    || touchX >= snapshot.getWidth()
                    || touchY >= snapshot.getHeight()) {
                return;
            }

            // Coordinates are truncated toward zero, so a touch at (12.9, 40.6) samples pixel (12,
            // 40).
            binding.colorPickerView.pickedColor = snapshot.getPixel((int)touchX, (int)touchY);
            binding.colorPickerView.invalidate();
        }
    };

    /**
     * A null item clears the selection; the edit panel is updated only when it exists.
     */
    private void selectItem(ItemBase item) {
        selectedItem = item;
        if (binding.editView.getEditPanel() != null) {
            binding.editView.getEditPanel().setSelectedItem(item);
        }
    }

    private ItemPickListener canvasCallback = new ItemPickListener() {
        @Override
        public void onReleased() {
            // Work is moved to the UI thread. While finishing, the renderer, cover generator and
            // canvas cache are torn down; otherwise any pending switch flag is consumed.
            runOnUiThread(() -> {
                Logger.debugLog("===hhh", "all released---isfinish:" + isFinishing());
                if (isFinishing()) {
                    if (drawBoardController != null) {
                        Logger.debugLog("===fff", "core release");
                        drawBoardController.release();
                        Logger.debugLog("===fff", "core release end");
                        UiUtils.showDebugToast("Debug:已完全释放！！！");
                    }
                    if (projectMonitor != null) {
                        projectMonitor.stop();
                    }
                    CanvasCache.getInstance().clear();
                } else {
                    Logger.debugLog("===hhh", "relese changeToM:" + changeToMain);
                    if (changeToMain) {
                        Logger.debugLog("===hhh", "changeToM");
                        changeToMain = false;
                        if (pendingRunnable != null) {
                            pendingRunnable = null;
                        }
                    } else if (changeToSelect) {
                        Logger.debugLog("===hhh", "changeToS:" + pendingSelectId);
                        // Rebuilds the session with the same project and renderer before the
                        // pending show task runs.
                        binding.editView.setupSession(project, drawBoardController, canvasCallback, null);
                        changeToSelect = false;
                        if (pendingSelectId >= 0) {
                            pendingSelectId = -1;

                        }
                        if (pendingShowRunnable != null) {
                            // Queued rather than run at once, so it executes after the session
                            // setup in this message has finished.
                            binding.editView.post(pendingShowRunnable);
                            pendingShowRunnable = null;
                        }
                    }
                }
            });
        }

        @Override
        public void onEmptyPicked(PxCanvasView canvasView) {
            selectItem(null);
        }

        @Override
        public void onItemPicked(PxCanvasView canvasView, ItemBase item) {
            // The pulse is played only when a different item (by id) is picked and it is not the
            // canvas background. A null item passes the id test but fails both instanceof checks,
            // so nothing animates.
            if ((selectedItem == null || item == null || selectedItem.id != item.id) && !(item instanceof CanvasBg)) {
                if (item instanceof CanVisible) {
                    CanVisible itemToSelect = (CanVisible) item;
                    AreaF baseArea = new AreaF(itemToSelect.getVisibleParams().area);
                    // Scale runs 1 → 1.05 → 1 linearly over 300 ms, peaking at 1.05 at 150 ms.
                    ValueAnimator animator = ValueAnimator.ofFloat(1, 1.05f, 1);
                    animator.setDuration(300).setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new AreaScaleListener(EditActivity.this, itemToSelect, baseArea));
                    animator.start();
                    VibratorUtils.getInstance().vibrate();
                }

            }
            selectItem(item);
        }
    };

    private OperationListener operationCallback = new OperationListener() {
        @Override
        public void notifyItemChanged(int boardId, ItemBase item) {
            // Ops on boards other than the one on screen need no redraw.
            if (!isCurrentBoard(EditActivity.this, boardId)) {
                return;
            }
            binding.editView.refreshPreview();
            binding.editView.invalidateAll();
        }
        @Override
        public void notifyBackgroundChanged(int boardId, CanvasBg item) {
            if (!isCurrentBoard(EditActivity.this, boardId)) {
                return;
            }
            binding.editView.refreshPreview();
            binding.editView.invalidateAll();
        }

        @Override
        public void notifySizeChanged(int boardId, SizeParams size) {
            if (!isCurrentBoard(EditActivity.this, boardId)) {
                return;
            }
            // A size change only refreshes the preview, without the full invalidate the other two
            // callbacks do.
            binding.editView.refreshPreview();
        }
    };

    final void showMessage(int textRes) {
        FloatTip.setStyle(1);
        // The text is resolved on the calling thread, and only the display is moved to the UI
        // thread.
        String text = App.context.getString(textRes);
        ThreadUtils.runOnUiThread(() -> {
            FloatTip.show(-1, -1, text);
        });
    }

    static boolean isCurrentBoard(EditActivity activity, int boardId) {
        DrawBoard currentBoard = activity.getCurrentBoard();
        // False when no edit panel or board exists yet, so callers drop the change.
        return currentBoard != null && currentBoard.boardId == boardId;
    }

    public void showPreview(ICallback done, Bitmap bitmap) {
        // Posting with zero delay lets the renderer call this from its own thread; done runs
        // before the null check so the loading dialog always closes.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            done.onCallback();
            if (bitmap == null) {
                return;
            }

            PreviewPopupView.show(getWindow(), this, bitmap);
        }, 0);
    }

    private BackgroundPanel getBgPanel() {
        if (bgPanel == null) {
            // Built on first use. Background and color picks become ReplaceBgOp on the current
            // board and are ignored when there is none.
            bgPanel = new BackgroundPanel(this, binding.panelArea);
            bgPanel.setListener(new BackgroundPanel.BackgroundPanelListener() {

                @Override
                public void onBgSelected(BgResSource item) {
                    DrawBoard currentBoard = getCurrentBoard();
                    if (currentBoard == null) {
                        return;
                    }
                    ReplaceBgOp op = new ReplaceBgOp(
                            currentBoard.boardId,
                            currentBoard.canvasBg,
                            currentBoard.canvasBg.canReplace,
                            new MediaInfo(item.getLocalPath(), 0, 2, item.getName())
                    );
                    // Failures from exec are printed and not rethrown, so a bad pick leaves the
                    // panel usable.
                    try {
                        op.exec(operationRunner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onModeChanged(boolean pickMode, IntCallback resultCallback) {
                    setColorPickMode(pickMode, resultCallback);
                }

                @Override
                public void onColorSelected(int color, boolean select) {
                    DrawBoard currentBoard = getCurrentBoard();
                    if (currentBoard == null) {
                        return;
                    }
                    ReplaceBgOp op = new ReplaceBgOp(
                            currentBoard.boardId,
                            currentBoard.canvasBg,
                            currentBoard.canvasBg.canReplace,
                            color,
                            false
                    );
                    try {
                        op.exec(operationRunner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return bgPanel;
    }

    static void promptRating(EditActivity activity) {
        // The save-all count is incremented and stored before the config is fetched, so it
        // advances even if the config callback never fires.
        int clickNum = StatusPrefs.getInstance().getClickSaveAllCount() + 1;
        StatusPrefs.getInstance().setClickSaveAllCount(clickNum);
        boolean needShow = StatusPrefs.getInstance().canShowSaveRating();
        SourceManager.getInstance().getConfig(c -> {
            activity.showRatingIfNeeded(clickNum, needShow, c);
        });
    }

    private RatioPanel getSizePanel() {
        if (sizePanel == null) {
            // Built on first use. Custom size falls back to 2000x2000 when no canvas or board is
            // available.
            sizePanel = new RatioPanel(this, binding.panelArea);
            sizePanel.setListener(new RatioPanel.RatioPanelListener() {

                @Override
                public SizeParams getCustomSize() {
                    PxCanvasView canvas = binding.editView.getEditPanel();
                    if (canvas == null) {
                        return new SizeParams(2000, 2000);
                    }

                    DrawBoard board = canvas.getDrawBoard();
                    if (board == null) {
                        return new SizeParams(2000, 2000);
                    }

                    return board.sizeParams;
                }

                @Override
                public void onSizeSelected(SizeParams size) {
                    // Selection is cleared before resizing. The op carries the board's current
                    // size and the new one.
                    selectItem(null);
                    PxCanvasView canvas = binding.editView.getEditPanel();

                    if (canvas == null) {
                        return;
                    }

                    DrawBoard board = canvas.getDrawBoard();
                    if (board == null) {
                        return;
                    }

                    DrawBoardSizeOp op = new DrawBoardSizeOp(
                            board.boardId,
                            board.sizeParams,
                            size
                    );

                    try {
                        op.exec(operationRunner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return sizePanel;
    }

    private void reloadCanvas() {
        // Runs after the renderer's init callback. View.post defers until the edit view can
        // process it; the boards are then flushed, the session is set up and page 0 is shown.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            binding.editView.post(() -> {
                flushBoards();
                binding.editView.setupSession(project, drawBoardController, canvasCallback, null);
                binding.editView.setCurrentPage(0);
            });
        }, 0);
    }

    /**
     * Called only after a successful load. Ratio and background act as exclusive toggles over the
     * shared panel area, and each closes the other's panel when it opens.
     */
    private void bindListeners() {
        binding.ivPreview.setOnClickListener(v -> {
            renderCurrentBoard();
        });

        binding.colorPickerView.listener = colorPickCallback;

        binding.btnRatio.setOnClickListener(v -> {
            if (!UiUtils.isClickAllowed()) {
                return;
            }
            if (binding.btnRatio.isSelected()) {
                getSizePanel().setVisible(false);
                binding.btnRatio.setSelected(false);
                binding.panelArea.setVisibility(View.INVISIBLE);
            } else {
                selectItem(null);
                binding.panelArea.setVisibility(View.VISIBLE);
                binding.btnBackground.setSelected(false);
                getBgPanel().setVisible(false);
                binding.btnRatio.setSelected(true);
                getSizePanel().setVisible(true);
            }

        });

        binding.btnBackground.setOnClickListener(v -> {
            if (!UiUtils.isClickAllowed()) {
                return;
            }
            if (binding.btnBackground.isSelected()) {
                getBgPanel().setVisible(false);
                binding.btnBackground.setSelected(false);
                binding.panelArea.setVisibility(View.INVISIBLE);
            } else {
                // Unlike the ratio panel, the background panel cannot open without a current
                // board.
                DrawBoard currentBoard = getCurrentBoard();
                if (currentBoard == null) {
                    return;
                }
                binding.panelArea.setVisibility(View.VISIBLE);
                binding.btnRatio.setSelected(false);
                getSizePanel().setVisible(false);
                binding.btnBackground.setSelected(true);
                getBgPanel().showBackground(currentBoard.canvasBg);

            }
        });
        binding.ivPickCancel.setOnClickListener(v -> {
            setColorPickMode(false, null);
        });
        binding.ivPickDone.setOnClickListener(v -> {
            setColorPickMode(false, null);
        });
        // An empty listener makes the picker overlay consume clicks so they do not reach views
        // beneath it.
        binding.pickerLayout.setOnClickListener(v -> {

        });
    }

    /**
     * Null before the edit panel exists, e.g. while the project is still loading.
     */
    public DrawBoard getCurrentBoard() {
        PxCanvasView canvas = binding.editView.getEditPanel();
        if (canvas == null) {
            return null;
        }

        return canvas.getDrawBoard();
    }

    /**
     * On the main thread, the model is taken out of the manager and its project is cleared from
     * it, so this activity holds the project until emptyHook or persistProject hand it back. The
     * renderer's init then triggers reloadCanvas.
     */
    public void loadProject(Callback loadedCallback, ProjectModel projectModel) {
        ThreadUtils.postOnMainThreadDelayed(() -> {

            if (projectModel != null) {
                this.projectModel = projectModel;
                ProjectManager.getInstance().removeProject(this.projectModel);
                this.project = this.projectModel.getProject();
                if (this.project != null) {
                    this.projectModel.clearProject();
                    this.operationRunner = new OperatorHub(project, operationCallback);
                    drawBoardController = new BoardRenderer();
                    drawBoardController.init(() -> {
                        reloadCanvas();
                    });
                    this.projectMonitor = new CoverGenerator(value -> {
                        runOnUiThread(() -> {
                            if (!isFinishing() && isDestroyed()) {

                            }
                        });
                    });
                }
            }
            // Reports false when no model was found or the model had no project; on a first load
            // project is still null in those cases.
            loadedCallback.onCallback(this.project != null);

        }, 0);

    }

    /**
     * The list is copied before clearing, because the copied boards are what BatchAddDrawBoardOp
     * receives to run through the hub, which then notifies the listener.
     */
    private void flushBoards() {
        List<DrawBoard> projectBoards = new ArrayList<>(project.boards);
        project.boards.clear();
        try {
            new BatchAddDrawBoardOp(projectBoards).exec(operationRunner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default panel after loading; scrolling is disabled so touches stay on the current page.
     */
    private void showBgPanel() {
        binding.btnBackground.setSelected(true);
        binding.panelArea.setVisibility(View.VISIBLE);
        getBgPanel().setVisible(true);

        binding.editView.setScrollable(false);

    }

    /**
     * Both the system back key and any view bound to this handler simply finish the activity.
     */
    public void onBack(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated and set as content before ButterKnife binds, so bound views
        // exist.
        binding = EditActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        // On failure an error tip is shown and the screen closes.
        Callback<Boolean> loadedCallback = loaded -> {
            if (loaded) {
                showBgPanel();

                bindListeners();
            } else {
                showMessage(R.string.error);
                finish();
            }
        };
        Intent intent = getIntent();
        // Falls back to -1 when the extra is missing.
        long projectId = intent.getLongExtra("project_id", -1);
        Callback<ProjectModel> projectCallback = model -> loadProject(loadedCallback, model);
        ProjectManager.getInstance().loadProjects(projects -> {
            ProjectManager.findProject(projectId, projectCallback, projects);
        });

    }

    @Override
    protected void onDestroy() {
        BitmapUtil.recycleBitmap(snapshot);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The getter creates the panel if none exists yet, so this also builds it on the first
        // pause.
        if (getSizePanel().isPanelShown()) {
            getSizePanel().dismissDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to EditPermissionHelper with this activity.
        EditPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ignored while UiUtils disallows the click. The stored save-click count is incremented only
     * while the new value is 12 or less, so it stays at 12 afterwards. Every branch starts the
     * export.
     */
    public void onSave(View view) {
        if (!UiUtils.isClickAllowed()) {
            return;
        }

        AppUtils.isSupported();

        int clickNum = StatusPrefs.getInstance().getSaveClickNum() + 1;
        if (clickNum > 12) {
            startExport(EditActivity.this);
        } else {
            StatusPrefs.getInstance().setSaveClickNum(clickNum);
            if (clickNum != 4 && clickNum != 8 && clickNum != 12) {
                startExport(EditActivity.this);
            } else {
                startExport(EditActivity.this);
            }
        }
    }

    @Override
    public void emptyHook() {
        // Registers the model with the manager again and gives the project back to it, reversing
        // the clearProject done in loadProject.
        ProjectManager.getInstance().ensureProject(projectModel);
        if (projectModel != null)
            projectModel.setProject(project);
    }

    public void exportImage(DrawBoard board, ExportCard exportCard, SaveConfig config) {
        exportCard.getWidthRatio();
        exportCard.getMarginWidthRatio();
        exportCard.getHeightRatio();
        exportCard.getMarginHeightRatio();

        // The decode budget is the board's original pixel count, e.g. 1200x800 gives 960000.
        SaveConfig tmpConfig = new SaveConfig("PNG", new int[]{board.getOriW(), board.getOriH()});

        String path = board.getExportResultPath();
        Bitmap result = BitmapUtil.decodeScaledFile(path, tmpConfig.getW() * tmpConfig.getH());

        //导出到相册
        String formatType = config.getFormatType();
        // On Android 10 and later the image goes to a content Uri through the ContentResolver.
        // Earlier versions write a file path and broadcast a media-scan intent for it.
        boolean android10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (android10) {
            try {
                Uri uri;
                if ("PNG".equals(formatType)) {
                    uri = FileUtils.createPngUri(EditActivity.this);
                } else {
                    uri = FileUtils.createJpegUri(EditActivity.this);
                }
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {

                    // Quality 100 applies to JPEG; PNG is lossless and ignores it. The stream is
                    // closed by try-with-resources.
                    if (result.compress("PNG".equals(formatType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os)) {
                        String savePath = uri.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String imageFilePath = FileUtils.newImageFilePath(formatType);

            if (BitmapUtil.writeBitmapToFile(result, imageFilePath)) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFilePath)));
            }
        }
        // The decoded bitmap is recycled after either branch.
        BitmapUtil.recycleBitmap(result);
    }

    public void captureSnapshot() {
        // Runs on a background thread from setColorPickMode and replaces the field when done.
        snapshot = BitmapUtil.captureView(binding.editView, -789000, false);
    }

    public void showRatingIfNeeded(int saveClickNum, boolean showRating, Config config) {
        // Arrays.binarySearch needs the config's save-rating times sorted. With times {3, 10} and
        // a count of 10 the index is 1, so the dialog shows if prefs also allow it.
        boolean rating = Arrays.binarySearch(config.getSaveRatingTime(), saveClickNum) >= 0;

        if (showRating && rating) {
            RateDialog rate = new RateDialog(this);
            rate.show();
        }
    }

    public static void startExport(EditActivity activity) {
        // Static entry point that runs the save chain for the given activity.
        activity.exportProject();
    }

    void showStoragePermissionTip() {
        // Shows the storage-permission tip through the floating tip.
        showMessage(R.string.no_storage_permision_tip);
    }

    /**
     * A null model means the project was not found among the stored ones, so the current model is
     * added first. Its info is saved from the project before rendering.
     */
    public void persistProject(ICallback onSuccess, ProjectModel model) {
        if (model == null) {
            ProjectManager.getInstance().addProject(projectModel);
        }
        projectModel.saveInfo(project);

        ThreadUtils.postOnMainThreadDelayed(() -> {

            SaveProgressDialog pd = new SaveProgressDialog(this);
            pd.show();
            // A one-element array so ExportCallback gets a mutable flag shared with this scope.
            boolean[] cancel = new boolean[1];

            // Renders every board of the project; ExportCallback gets the progress dialog and
            // onSuccess, which starts the export.
            drawBoardController.renderProject(project, new ExportCallback(this, cancel, pd, onSuccess));
        }, 0);

    }
}
