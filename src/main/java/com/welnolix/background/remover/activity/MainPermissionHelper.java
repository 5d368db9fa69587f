/*
 * Runs main-screen actions that need storage permission. If both storage permissions are already
 * held, the action runs at once. Otherwise the action is wrapped and saved, and a request is sent
 * with code 2. handlePermissionResult must then be called with the system's result. It runs the
 * saved action on a full grant or shows a toast on denial, and clears the saved request in both
 * cases.
 */
package com.welnolix.background.remover.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.UiUtils;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class MainPermissionHelper {
    /**
     * Both permissions are checked and requested together, and the action runs only when the
     * result shows every one granted.
     */
    private static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static GrantableRequest storageCallback;
    private static GrantableRequest cameraCallback;


    static void runWithStoragePermission(MainActivity activity, Runnable runnable) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            runnable.run();
        } else {
            // Only one storage request is held at a time. A second call before the result arrives
            // replaces the first, so only the later runnable can run.
            storageCallback = new PermissionCallback(activity, runnable);
            // Code 2 routes this request's result to the storage branch below.
            ActivityCompat.requestPermissions(activity, permissions, 2);
        }
    }

    static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        // Codes other than 1 and 2 are ignored and leave any saved requests in place.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (cameraCallback != null) {
                        cameraCallback.grant();
                    }
                } else {
                    UiUtils.showToastRes(R.string.no_camera_permision_tip);
                }
                cameraCallback = null;
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (storageCallback != null) {
                        storageCallback.grant();
                    }
                } else {
                    UiUtils.showToastRes(R.string.no_storage_permision_tip);
                }
                // Cleared after denial as well, so a denied action is dropped, not retried on a
                // later grant.
                storageCallback = null;

                break;
        }
    }

    /**
     * Wraps a deferred action so that it runs only while its activity still exists.
     */
    static final class PermissionCallback implements GrantableRequest {

        /**
         * Held weakly so a saved request does not keep a closed activity in memory; grant then
         * does nothing.
         */
        private final WeakReference<MainActivity> activityRef;
        private final Runnable action;

        PermissionCallback(MainActivity activity, Runnable action) {
            this.activityRef = new WeakReference<>(activity);
            this.action = action;
        }

        /**
         * Runs the action only if the activity has not been collected and an action was given.
         */
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (action != null) {
                action.run();
            }
        }

        // No rationale is shown, so nothing proceeds or cancels a pending request.
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }
    }
}
