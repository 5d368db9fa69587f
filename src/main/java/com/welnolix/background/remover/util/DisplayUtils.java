/*
 * Converts dp to pixels and reads screen and status bar sizes through App.context. Screen width,
 * screen height and status bar height are cached in static fields after the first nonzero read.
 * Zero marks an empty cache, so a lookup that yields 0 is repeated on every call.
 */
package com.welnolix.background.remover.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welnolix.background.remover.App;

/**
 * 屏幕尺寸相关
 */
public class DisplayUtils {

    /**
     * Read once when the class loads, so App.context must already be set by then.
     */
    private static final Context appContext = App.context;

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 is 27.5, plus 0.5 is 28.0, which becomes 28.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        // Keeps the 0.5 offset without a cast, so 10dp at density 2 gives 20.5.
        return dp * appContext.getResources().getDisplayMetrics().density + 0.5f;
    }

    public static DisplayMetrics getDisplayMetrics() {
        // With no window manager, the new DisplayMetrics is returned unfilled and its sizes stay
        // 0.
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * These two read the given context's resources on every call and do not use the cache.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int cachedScreenHeight;
    private static int cachedScreenWidth;

    public static int getCachedScreenHeight() {
        if (cachedScreenHeight == 0) {
            cachedScreenHeight = getDisplayMetrics().heightPixels;
        }
        return cachedScreenHeight;
    }

    public static int getCachedScreenWidth() {
        if (cachedScreenWidth == 0) {
            cachedScreenWidth = getDisplayMetrics().widthPixels;
        }
        return cachedScreenWidth;
    }

    private static int cachedStatusBarHeight;

    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was
            // not found.
            int statusBarId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarId > 0) {
                cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(statusBarId);
            } else {
                try {
                    // The reflection fallback reads the id from the internal dimen class. Any
                    // failure is printed and leaves the cache at 0, so the lookup is tried again
                    // on the next call.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    statusBarId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                    if (statusBarId > 0) {
                        cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(statusBarId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cachedStatusBarHeight;
    }
}
