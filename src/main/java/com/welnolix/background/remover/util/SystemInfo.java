/*
 * Reads device facts from system services: total memory in gigabytes, cached after the first call,
 * and the SIM's country code in a chosen case.
 */
package com.welnolix.background.remover.util;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.welnolix.background.remover.App;

import java.util.Locale;

public class SystemInfo {

    /**
     * A negative value means memory has not been measured yet.
     */
    private static float totalMemGb = -1;

    public static float getTotalMemoryGb() {
        if (totalMemGb < 0) {
            ActivityManager activityManager = (ActivityManager) App.context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            // Bytes are divided by 2^30, so 8,589,934,592 bytes gives 8.0. When the activity
            // service is missing, totalMem stays 0 and 0 is cached.
            totalMemGb = (float) memoryInfo.totalMem / 1073741824L;
        }
        return totalMemGb;
    }

    /**
     * Returns null when there is no telephony service or no SIM country. Locale.US keeps the case
     * mapping independent of the device locale, which could change how the letter i converts under
     * Turkish rules.
     */
    public static String getSimCountry(boolean upper) {
        String simCountryIso = null;
        TelephonyManager telephonyManager = (TelephonyManager) App.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            simCountryIso = telephonyManager.getSimCountryIso();
            if (simCountryIso != null) {
                if (upper) {
                    simCountryIso = simCountryIso.toUpperCase(Locale.US);
                } else {
                    simCountryIso = simCountryIso.toLowerCase(Locale.US);
                }
            }
        }
        return simCountryIso;
    }
}
