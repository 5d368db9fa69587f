/*
 * Home screen that plays a looping muted background video, opens settings, and lets the user pick
 * images. Picked images are cached and sent through the cutout helper, and the first result opens
 * EraserActivity. On resume the video is copied from assets into the videos directory if it is
 * missing, after which a MainActivityRunner built with its path is run. Picking is gated by
 * MainPermissionHelper, which also receives the forwarded permission result.
 */
package com.welnolix.background.remover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.MainActivityBinding;
import com.welnolix.background.remover.cutout.CutoutHelper;
import com.welnolix.background.remover.dialog.AlbumPickerDialog;
import com.welnolix.background.remover.dialog.CutoutLoadingDialog;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;

import com.welnolix.background.remover.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MainActivity extends FullScreenActivity {

    private AlbumPickerDialog pickerDialog;

    private MainActivityBinding binding;

    /**
     * Playback starts only once the player is prepared. Looping is set on the prepared player, and
     * layout is requested for the video view and the gallery button.
     */
    public void playVideo(String path) {
        binding.bgVideo.setVideoSource(path);
        binding.bgVideo.setMuted(true);
        binding.bgVideo.setOnPreparedCallback(mp -> {
            binding.bgVideo.start();
            mp.setLooping(true);
            binding.bgVideo.requestLayout();
            binding.btnGallery.requestLayout();
        });
    }

    /**
     * Called on a background thread. It copies the bundled clip to path, then posts runnable to
     * the main thread.
     */
    public void prepareVideo(String path, Runnable runnable) {
        FileUtils.copyAssets(this, "video/1080_video.mp4", path);
        ThreadUtils.postOnMainThreadDelayed(() -> {
            runnable.run();
        }, 0);
    }

    /**
     * Posted to the main thread. It does nothing when the activity is going away or the loading
     * dialog was already dismissed, for example by the cancel callback in pickMedia.
     */
    public void onCutoutLoaded(CutoutLoadingDialog dialog, Pair pair) {
        ThreadUtils.postOnMainThreadDelayed(() -> {
            if (isDestroyedOrFinishing() || !dialog.isShowing()) {
                return;
            }

            dialog.dismiss();
            pickerDialog.dismiss();
            if (pair != null) {
                Intent intent = new Intent(this, EraserActivity.class);
                // pair.second is cast to a list, and its first element becomes the parcelable that
                // EraserActivity reads as the mediaInfo extra.
                intent.putExtra("mediaInfo", (Parcelable) ((ArrayList) pair.second).get(0));
                startActivity(intent);
            } else {
                // A null pair is reported as a network error.
                UiUtils.showToastResAsync(R.string.network_error_please_check_network);
            }
        }, 0);
    }

    /**
     * Picked items are cached one by one in list order on a background thread, then the whole list
     * goes to CutoutHelper.startCutout. Cancelling the loading dialog dismisses it and cancels all
     * cutouts.
     */
    public void pickMedia() {
        MainPermissionHelper.runWithStoragePermission(this, () -> {
            pickerDialog = new AlbumPickerDialog(this, true);
            pickerDialog.setOnConfirmListener((picker, list) -> {
                CutoutLoadingDialog dialog = new CutoutLoadingDialog(MainActivity.this);
                dialog.show();
                dialog.setCallback(() -> {
                    dialog.dismiss();
                    CutoutHelper.cancelAll();
                });
                ThreadUtils.runInBackground(() -> {
                    ArrayList pending = new ArrayList<>(list.size());
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        MediaItem item = (MediaItem) iterator.next();
                        pending.add(BitmapUtil.cacheMediaItem(MainActivity.this, item));
                    }
                    CutoutHelper.startCutout(pending, pair -> onCutoutLoaded(dialog, pair));
                });
            });
            pickerDialog.show();
        });
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the task root builds its UI, and any other instance finishes immediately.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnSetting.setOnClickListener(view -> {
            if (UiUtils.isClickAllowed()) {
                openSettings();
            }
        });

        binding.btnGallery.setOnClickListener(view -> {
            if (UiUtils.isClickAllowed()) {
                pickMedia();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Status bar height is floored at 20dp. The settings button gets a 15dp left margin and a
        // top margin of that height plus 6dp, so a reported height of 0 yields 26dp.
        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        if (statusBarHeight < DisplayUtils.dpToPx(20f)) {
            statusBarHeight = DisplayUtils.dpToPx(20f);
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.btnSetting.getLayoutParams();
        params.setMargins(DisplayUtils.dpToPx(15f), statusBarHeight + DisplayUtils.dpToPx(6f), 0, 0);
        binding.btnSetting.setLayoutParams(params);

        String videoPath = StoragePaths.getInstance().getVideosDir() + "1080_video.mp4";
        MainActivityRunner task = new MainActivityRunner(this, videoPath);
        File video = new File(videoPath);
        // The copy runs off the main thread only when the file is missing. Otherwise the runner
        // starts at once.
        if (!video.exists()) {
            ThreadUtils.runInBackground(() -> prepareVideo(videoPath, task));
        } else {
            task.run();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The video stops when the screen stops, and onResume runs the video task again.
        if (binding.bgVideo.isPlaying()) {
            binding.bgVideo.stopVideo();
        }
    }
}
