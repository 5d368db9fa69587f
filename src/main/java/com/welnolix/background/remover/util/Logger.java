/*
 * Sends debug messages at error level, but only when the debug flag was true. The flag is copied
 * from App.debug once, when the class loads, so later changes to App.debug have no effect.
 */
package com.welnolix.background.remover.util;

import android.util.Log;

import com.welnolix.background.remover.App;

public class Logger {
    private static boolean debug = App.debug;

    public static void debugLog(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
