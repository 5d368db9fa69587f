/*
 * Manages one draggable overlay window holding a round data button and a yellow message strip.
 * show builds the window through the system window manager using the shared application context,
 * and showText posts new text into it. A touch listener drags the window and, on a short tap,
 * opens the event browser from the owning service. dismiss removes the window and clears the
 * singleton, so the next getInstance returns a blank manager that needs show again.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;

public class FloatWindowManager {

    /**
     * getInstance creates it lazily, and dismiss resets it to null.
     */
    private static FloatWindowManager instance;

    private LinearLayout container;
    private TextView dataView, messageView;
    /**
     * The owning service, whose context launches the browse activity; dismiss drops it.
     */
    private Service service;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    // movement status
    private int lastRawX;
    private int lastRawY;
    private boolean moved;
    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private long downTime;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private FloatWindowManager() {
    }

    public void dismiss() {
        // The view is removed only if show got as far as creating it; otherwise only the singleton
        // is cleared.
        if (windowManager != null && container != null) {
            windowManager.removeView(container);
        }
        instance = null;
        service = null;
    }

    public void showText(final String text) {
        if (messageView != null) {
            // Posting applies the text on the view's thread, so callers may use any thread; before
            // show, messageView is null and the text is dropped.
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(text == null ? "" : text);
                    // Empty text gets no padding, so the strip collapses; otherwise padding is 2dp
                    // vertical and 4dp horizontal.
                    applyTextPadding(TextUtils.isEmpty(text) ? 0 : 2);
                }
            });

        }
    }

    public void show(Service service) {
        // AppHelper.context must be set before anything is shown; if it is null, show silently does nothing.
        if (AppHelper.context == null) {
            // no application context
            return;
        }

        this.service = service;
        windowManager = (WindowManager) AppHelper.context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        container = new LinearLayout(AppHelper.context);

        layoutParams = new WindowManager.LayoutParams();
        // From Android 8.0 overlays need TYPE_APPLICATION_OVERLAY; older releases use the system
        // alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The window is not focusable, so keys and text input go to the app beneath while the
        // window still takes touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        // With center gravity, x and y are offsets from the screen center; on a 2000px tall screen
        // the window starts 800px below center.
        layoutParams.y = (int) (0.4f * size.y);
        layoutParams.gravity = Gravity.CENTER;
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        windowManager.addView(container, layoutParams);

        // data button
        dataView = new TextView(AppHelper.context);
        dataView.setText("Data");
        dataView.setBackground(AppHelper.context.getResources().getDrawable(R.drawable.shape_event_float_bg));
        dataView.setTextColor(Color.BLACK);
        dataView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(
                dpToPx(70), dpToPx(70));
        container.addView(dataView, dataParams);

        // text view
        messageView = new TextView(AppHelper.context);
        messageView.setBackgroundColor(Color.parseColor("#FFEB3B"));
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        messageView.setMaxWidth((int) (size.x * 0.6f));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(messageView, textParams);

        container.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    moved = false;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveWindow(event);
                    // Reassigned on every move, so a gesture counts as a drag only if its last
                    // move comes more than 120 ms after the down; quick small moves still end as a
                    // tap.
                    moved = System.currentTimeMillis() - downTime > 120;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        openEventBrowser();
                    }
                    break;
            }
            // Returning true consumes the gesture, so MOVE and UP are delivered here, because the
            // container has no other touch handling.
            return true;
        }
    };

    private void moveWindow(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        int offsetX = rawX - lastRawX;
        int offsetY = rawY - lastRawY;

        lastRawX = rawX;
        lastRawY = rawY;

        // Each move adds only the delta since the previous event, so the window follows the
        // finger; moving from 100 to 130 shifts x by 30.
        layoutParams.x += offsetX;
        layoutParams.y += offsetY;

        windowManager.updateViewLayout(container, layoutParams);
    }

    private void openEventBrowser() {
        if (service != null) {
            Intent intent = new Intent(service, EventBrowseActivity.class);
            // A service context has no task of its own, so starting an activity from it needs
            // NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    private void applyTextPadding(float pt) {
        int padding = dpToPx(pt);
        messageView.setPadding(padding * 2, padding, padding * 2, padding);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 70dp gives 70*2.75+0.5 = 193.0, so 193.
     * Without a context, the dp value is returned truncated and unscaled.
     */
    private static int dpToPx(float dpValue) {
        if (AppHelper.context == null) {
            return (int) dpValue;
        }

        float scale = AppHelper.context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
