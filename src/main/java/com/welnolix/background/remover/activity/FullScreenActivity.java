/*
 * Base activity that draws edge to edge under a transparent status bar with a white background. It
 * also pins text scaling so sp sizes ignore the user's font-size setting.
 */
package com.welnolix.background.remover.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class FullScreenActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration newConfig = resources.getConfiguration();
        // Setting scaledDensity equal to density makes sp convert exactly like dp. For example,
        // 14sp at density 2 becomes 28px whatever text size the user chose.
        resources.getDisplayMetrics().scaledDensity = resources.getDisplayMetrics().density;
        if (newConfig.fontScale != 1) {
            //reset the font zoom ratio to normal, because android:textSize use sp as the unit.
            newConfig.fontScale = 1;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background drawable is dropped, and the decor view is painted white instead.
        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // Content lays out beneath the status bar at a stable size. From API 23 the
        // light-status-bar flag is added, which gives dark status icons over the white background.
        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True once the activity is finishing or already destroyed; callers can check it before
     * touching the UI.
     */
    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    public void emptyHook() {

    }

}
