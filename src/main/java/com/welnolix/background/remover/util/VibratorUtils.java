/*
 * Lazily created singleton that wraps the system vibrator service. It gives a 50 ms pulse and
 * cancels any vibration in progress first.
 */
package com.welnolix.background.remover.util;

import android.content.Context;
import android.os.Vibrator;

import com.welnolix.background.remover.App;

public class VibratorUtils {
    private static VibratorUtils instance;
    private Vibrator vibrator;

    private VibratorUtils() {
        vibrator = (Vibrator) App.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorUtils getInstance() {
        if (instance == null) {
            synchronized (VibratorUtils.class) {
                // Checked again inside the lock so that a thread waiting on the lock does not
                // create a second instance.
                if (instance == null) {
                    instance = new VibratorUtils();
                }
            }
        }
        return instance;
    }

    public void vibrate() {
        // If the constructor got null, the service is looked up again, and this repeats on every
        // call until one is returned.
        if (vibrator == null) {
            vibrator = (Vibrator) App.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            // Cancelling first makes rapid calls restart a single 50 ms pulse from now.
            vibrator.cancel();
            vibrator.vibrate(50);
        }
    }

}
