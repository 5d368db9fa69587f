package com.welnolix.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.welnolix.googleanalysis.debug.activity.FloatWindowManager;

/**
 * Keeps the float window up while it runs. It takes "action_float_service_op" broadcasts:
 * "display" shows the newest event, "stop" ends the service and its window.
 */
public class FloatViewService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stop is checked first, so an intent that carries both extras only stops the service.
            if (intent.getBooleanExtra("stop", false)) {
                // The service ends through onDestroy, which unregisters this receiver and
                // dismisses the window.
                stopSelf();
            } else if (intent.hasExtra("display")) {
                FloatWindowManager.getInstance().showText(intent.getStringExtra("display"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        FloatWindowManager.getInstance().show(this);
        IntentFilter filter = new IntentFilter("action_float_service_op");
        // The broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Once unregistered, no display broadcast can reach the window while it is being
        // dismissed.
        unregisterReceiver(receiver);
        FloatWindowManager.getInstance().dismiss();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can't be bound, only started.
        return null;
    }
}
