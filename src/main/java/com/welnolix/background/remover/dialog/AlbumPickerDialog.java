/*
 * Bottom-anchored photo picker that scans media folders, shows them as a horizontal tab row above
 * a three-column photo grid, and hands the chosen items to an AlbumConfirmListener. show() starts
 * MediaScanner, whose result comes back through loadItems. That result is moved to the main thread
 * and either displayed at once or parked in pendingLoad until onCreate has built the adapters.
 * Folder taps go through FolderClickListener and photo taps through MediaItemClickListener, and
 * both read and change this dialog's package-private fields. In multi-select mode up to nine items
 * are collected and sent by the confirm button; in single mode one tap confirms one item directly.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.AlbumMultiAdapter;
import com.welnolix.background.remover.adapter.base.NormalTabAdapter;
import com.welnolix.background.remover.adapter.g.GridSpacingItemDecoration;
import com.welnolix.background.remover.adapter.g.ListSpacingItemDecoration;
import com.welnolix.background.remover.binding.DialogAlbumBinding;
import com.welnolix.background.remover.service.MediaScanner;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.ToastRunnable;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.model.Media.MediaFolder;
import com.welnolix.background.remover.model.Media.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumPickerDialog extends BaseDialog {

    DialogAlbumBinding binding;
    AlbumMultiAdapter mediaAdapter;
    NormalTabAdapter<MediaFolder> folderAdapter;
    /**
     * Folder display task saved when scan results arrive before onCreate has created
     * folderAdapter; onCreate runs it, and displayFolders clears it.
     */
    private Runnable pendingLoad;

    /**
     * Receives the confirmed items; while it is null, confirming does nothing.
     */
    AlbumConfirmListener listener;

    //单选模式
    boolean singleMode;

    /**
     * Checks each selected item with canUse and stops at the first unusable one, posting a toast
     * with that item's index on the UI thread; an empty list passes.
     */
    private boolean validateSelection(List<MediaItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).canUse()) {
                String message = getStringOrEmpty(R.string.No_i_image_is_not_available, i);
                ThreadUtils.runOnUiThread(new ToastRunnable(message));
                return false;
            }
        }
        return true;
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding also drops the multi-select selection, so the dialog shows nothing picked when it
        // is opened again.
        mediaAdapter.clearSelection();
    }

    /**
     * Serves as a busy flag: while the loading view is visible, close, confirm and multi-select
     * taps are ignored.
     */
    final boolean isLoadingVisible() {
        return binding.loadingView.getVisibility() == View.VISIBLE;
    }

    public AlbumPickerDialog(Context context, boolean singleMode) {
        super(context, R.style.CommonDialog);

        if (getWindow() != null) {
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Full screen width; the height leaves a gap of 36dp plus the status bar at the top,
            // and gravity BOTTOM pins the sheet to the bottom edge.
            params.width = DisplayUtils2.getScreenWidth();
            params.height = DisplayUtils2.getScreenHeight()
                    - DisplayUtils.dpToPx(36)
                    - DisplayUtils.getStatusBarHeight();
            params.gravity = Gravity.BOTTOM;
            window.setWindowAnimations(R.style.bottom_anim_style);
            window.setAttributes(params);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.singleMode = singleMode;
    }

    public void setOnConfirmListener(AlbumConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The scan result is delivered to loadItems, possibly off the main thread.
        MediaScanner.scanFolders(this::loadItems);
    }

    private void showFolder(MediaFolder folder) {
        // Replaces the grid contents with the folder's media and marks that folder's tab.
        mediaAdapter.setItems(folder.getMediaItems());
        folderAdapter.selectItem(folder);
    }

    public void loadItems(List items) {
        // Posting with zero delay moves the work onto the main thread; if onCreate has not yet
        // created folderAdapter, the task is stored and replayed from onCreate instead of touching
        // null adapters.
        ThreadUtils.postOnMainThreadDelayed(() -> {
            DisplayFoldersTask task = new DisplayFoldersTask(this, items);
            if (folderAdapter == null) {
                pendingLoad = task;
            } else {
                task.run();
            }
        }, 0);
    }

    public void displayFolders(List items) {
        // Results that arrive after the dialog has closed are dropped; the first folder opens by
        // default, and a null or empty list only resets the tabs.
        if (!isShowing()) return;
        folderAdapter.setItems(items);
        if (items != null && !items.isEmpty()) {
            showFolder((MediaFolder) items.get(0));
        }
        pendingLoad = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogAlbumBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Cell width is the screen width minus 30dp margins on each side and three 8dp gaps, split
        // over three columns; e.g. on a 1080px screen where those dp values are 180px and 72px,
        // (1080 - 180 - 72) / 3 = 276px.
        int w = (int) ((DisplayUtils.getCachedScreenWidth() - DisplayUtils.dpToPx(30 * 2) - DisplayUtils.dpToPx(8 * 3)) / 3f);
        //照片列表
        binding.rvPhotos.addItemDecoration(new GridSpacingItemDecoration(w, DisplayUtils.dpToPx(12), 3));
        GridLayoutManager photoLayoutManager = new GridLayoutManager(getContext(), 3);
        photoLayoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.rvPhotos.setLayoutManager(photoLayoutManager);

        mediaAdapter = new AlbumMultiAdapter(getContext());
        mediaAdapter.setItemWidth(w);
        mediaAdapter.setColumnCount(singleMode ? 4 : 8);

        //底部多留一段空白
        View footerSpace = new View(getContext());
        // Spacer is 1dp wide and 110dp tall.
        footerSpace.setLayoutParams(new ViewGroup.LayoutParams(
                DisplayUtils.dpToPx(1),
                DisplayUtils.dpToPx(110)
        ));
        binding.rvPhotos.addFooterView(footerSpace);

        binding.rvPhotos.setAdapter(mediaAdapter);
        //相册列表
        folderAdapter = new NormalTabAdapter<>(MediaFolder::getFolderName);
        folderAdapter.setItemHeight(DisplayUtils.dpToPx(36));
        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(getContext());
        folderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvFolders.addItemDecoration(new ListSpacingItemDecoration(
                DisplayUtils.dpToPx(40),
                DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30)
        ));
        binding.rvFolders.setAdapter(folderAdapter);
        binding.rvFolders.setLayoutManager(folderLayoutManager);
        binding.rvFolders.setHasFixedSize(true);
        ((androidx.recyclerview.widget.SimpleItemAnimator) binding.rvFolders.getItemAnimator()).setSupportsChangeAnimations(false);
        // The nine shown here matches the selection cap enforced in MediaItemClickListener.
        binding.tvTips2.setText(getContext().getString(R.string.you_can_select_up_to_d_images, 9));
        // The button's selected state mirrors the mode: selected means multi-select.
        binding.btnMultiple.setSelected(!singleMode);

        // Replays scan results that came in before the adapters existed.
        if (pendingLoad != null) {
            pendingLoad.run();
        }

        binding.ivClose.setOnClickListener(v -> {
            if (isLoadingVisible()) return;
            dismiss();
        });

        binding.btnConfirm.setOnClickListener(v -> {
            if (isLoadingVisible()) {
                return;
            }
            // Confirm is also gated by UiUtils.isClickAllowed; validation runs before the empty
            // and listener checks, so an unusable item shows its toast even when no listener is
            // set.
            if (!UiUtils.isClickAllowed()) return;
            List items = mediaAdapter.getSelectedItems();
            if (!validateSelection(items)) {
                return;
            }
            if (listener == null || items.isEmpty()) {
                return;
            }
            // The listener gets a copy, so later changes to the adapter's selection, such as
            // clearSelection on hide, leave it unchanged.
            listener.onConfirm(this, new ArrayList<>(items));
        });
        binding.btnMultiple.setOnClickListener(v -> {
            // Leaving multi mode discards the current selection and hides the confirm button;
            // entering it starts from an empty selection.
            binding.btnMultiple.setSelected(!binding.btnMultiple.isSelected());
            singleMode = !binding.btnMultiple.isSelected();
            if (singleMode) {
                mediaAdapter.clearSelection();
                updateConfirmButton();
            }
            mediaAdapter.setColumnCount(singleMode ? 4 : 8);
            //刷新列表
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), 8);
        });

        folderAdapter.setListener(new FolderClickListener(this));

        mediaAdapter.setOnItemClickListener(new MediaItemClickListener(this));
    }

    final void updateConfirmButton() {
        // The confirm button is shown only while at least one item is selected.
        if (mediaAdapter.getSelectedCount() == 0) {
            binding.btnConfirm.setVisibility(View.GONE);
        } else {
            binding.btnConfirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static entry used by FolderClickListener; it passes selectFlag false because it has already
     * selected the tab by position.
     */
    static void applyFolder(AlbumPickerDialog dialog, MediaFolder folder, boolean selectFlag) {
        dialog.mediaAdapter.setItems(folder.getMediaItems());
        if (selectFlag) {
            dialog.folderAdapter.selectItem(folder);
        }
    }

    /**
     * Passes the dialog together with the chosen items.
     */
    public interface AlbumConfirmListener {
        void onConfirm(AlbumPickerDialog dialog, List<MediaItem> list);
    }
}
