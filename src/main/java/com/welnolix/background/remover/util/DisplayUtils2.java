/*
 * Converts dp to pixels and reports the screen size, all through the application context.
 */
package com.welnolix.background.remover.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.welnolix.background.remover.App;

public class DisplayUtils2 {
    public static int dpToPx(float dp) {
        float density = App.context.getResources().getDisplayMetrics().density;
        // The cast truncates: 10 dp at density 2.75 is 27.5 and becomes 27.
        return (int) (dp * density);
    }

    public static int getScreenWidth() {
        return App.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height comes from the display's real size, which includes areas used by system bars, while
     * width comes from resource display metrics.
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
}
