/*
 * Toggles event recording from the select screen, but only once the app may draw overlays. It
 * first checks the overlay permission in a way that depends on the Android release. Without the
 * permission it requests it and leaves both switches unchanged. With it, the handler flips
 * recording, refreshes the version list when the record store reports back, forces the
 * float-window switch to match, and restarts the floating window service.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppHelper;

import com.welnolix.googleanalysis.debug.service.FloatViewService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.analytics.debug.RecordManager;
import app.analytics.debug.ResultCallback;

class DebugSwitchListener implements View.OnClickListener {

    final EventSelectActivity activity;

    DebugSwitchListener(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // EventSelectActivity.onRequestPermissionsResult answers this request and opens the
        // overlay settings when it is denied.
        String[] permissions = {Manifest.permission.SYSTEM_ALERT_WINDOW};

        boolean hasPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6.0 the check goes through AppOpsManager by reflection and counts as
            // granted only when checkOp returns the MODE_ALLOWED value; a non-string service name
            // or any reflection failure counts as not granted.
            try {
                Class cls = Class.forName("android.content.Context");
                Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);
                // Both fields are static, so the object passed to get is ignored.
                Object serviceName = declaredField.get(cls);
                if (serviceName instanceof String) {
                    Object appOps = cls.getMethod("getSystemService", String.class).invoke(activity, serviceName);
                    cls = Class.forName("android.app.AppOpsManager");
                    declaredField = cls.getDeclaredField("MODE_ALLOWED");
                    declaredField.setAccessible(true);
                    Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                    int result = (Integer) checkOp.invoke(appOps, 24, Binder.getCallingUid(), activity.getPackageName());
                    hasPermission = result == declaredField.getInt(cls);
                } else {
                    hasPermission = false;
                }
            } catch (Exception e) {
                hasPermission = false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // From 6.0 up to 8.0, the platform check alone decides.
            hasPermission = Settings.canDrawOverlays(activity);
        } else {
            // Android 8.0 and above
            AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                hasPermission = false;
            } else {
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), activity.getPackageName());
                // From 8.0, canDrawOverlays or an app-op mode of allowed or ignored counts as
                // granted.
                hasPermission = Settings.canDrawOverlays(activity)
                        || mode == AppOpsManager.MODE_ALLOWED
                        || mode == AppOpsManager.MODE_IGNORED;
            }
        }

        if (!hasPermission) {
            // The request is made only when the shared application context is set; either way the
            // click ends here.
            if (AppHelper.context != null) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
            return;
        }

// record switch
        boolean enabled = !activity.debugSwitch.isSelected();
        // Enabling activates the latest events and disabling deactivates all of them. Both
        // callbacks move to the UI thread before notifying the adapter and skip the refresh when
        // there is no adapter.
        if (enabled) {
            RecordManager.getInstance().activateLatestEvents(new ResultCallback() {
                @Override
                public void onResult(Object value) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.versionAdapter != null) {
                                activity.versionAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } else {
            RecordManager.getInstance().deactivateAllEvents(new ResultCallback() {
                @Override
                public void onResult(Object value) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.versionAdapter != null) {
                                activity.versionAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        // The stored flag is set right after the asynchronous request starts, without waiting for
        // its result.
        RecordManager.getInstance().setEventRecordingEnabled(enabled);

        activity.debugSwitch.setSelected(enabled);
        activity.updateSwitchColors();

        // A click runs NewestSwitchListener, which flips that switch; firing it only on a mismatch
        // keeps both equal, so turning recording off also turns the float window off.
        if (enabled != activity.newestEventSwitch.isSelected()) {
            activity.newestEventSwitch.callOnClick();
        }

        // 先移除浮窗，再根据开关状态决定开不开启浮窗
        // remove float window
        Intent intent = new Intent();
        intent.setAction("action_float_service_op");
        intent.putExtra("stop", true);
        activity.sendBroadcast(intent);
        if (enabled) {
            activity.startService(new Intent(activity, FloatViewService.class));
        }
    }
}
