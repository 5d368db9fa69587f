/*
 * UI helpers: click throttling, height, fade and translation animations built on ValueAnimator and
 * this package's listener classes, toasts and floating tips, copying a content Uri to a file, and
 * centring a RecyclerView item. A single static Toast, also used by ToastRunnable, is created by
 * createToast and cancelled before each reuse. Every animation starts as soon as it is built, and
 * several helpers return the started animator so the caller can cancel it. The toast and tip
 * helpers go through ThreadUtils.runOnUiThread, so they can be called from any thread.
 */
package com.welnolix.background.remover.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.widget.FloatTip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * 与 UI 相关的工具类
 */
public class UiUtils {
    /**
     * Shared toast. It is null until first use, then reused so that a new message replaces the one
     * showing.
     */
    static Toast toast;

    /**
     * Time of the last allowed click in epoch milliseconds. It starts at 0, so the first click
     * always passes.
     */
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        // A click passes only if more than 300 ms have gone by since the last allowed one.
        // Rejected clicks don't reset the window: after a click passes at t, a click at t+200 is
        // rejected and one at t+350 passes.
        boolean allow = System.currentTimeMillis() - lastClickTime > 300;
        if (allow) {
            lastClickTime = System.currentTimeMillis();
        }
        return allow;
    }

    /**
     * Animates the layout height from fromH to toH over 200 ms, then hides the view. When
     * autoScroll is true, the height saved here is put back after hiding, and endAction runs
     * directly in the end callback.
     */
    public static void collapseView(View view, int fromH, int toH, boolean autoScroll, Runnable endAction) {
        // Read before the animation changes it, so this is the height to restore.
        int originHeight = view.getLayoutParams().height;
        animateInt(fromH, toH,
                new HeightListener(view, null),
                new CollapseEndListener(view, autoScroll, originHeight, endAction));
    }

    /**
     * Copies the Uri's content to path and returns that path. It returns null when the Uri has no
     * authority, the stream can't be opened, or writing throws.
     */
    public static String copyUriToFile(Context context, Uri uri, String path) {
        File file = new File(path);
        String authority = uri.getAuthority();
        InputStream stream = null;
        String result = null;
        if (authority != null) {
            try {
                stream = context.getContentResolver().openInputStream(uri);
                writeStreamToFile(stream, file);
                result = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the copy succeeded. An error while closing
                // is only printed.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes any existing file, creates missing parent folders, then copies in 8192-byte chunks
     * until read returns -1. A null stream skips all of this, and the file is still returned.
     */
    private static File writeStreamToFile(InputStream stream, File file) throws IOException {
        if (stream != null) {
            byte[] buffer = new byte[8192];
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            OutputStream output = new FileOutputStream(file);
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            // Flushed before closing. An error on close is printed and the file is still returned.
            output.flush();
            try {
                output.close();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return file;
            }
        }
        return file;
    }

    static void showHintToast(String str) {
        // Style 0 marks a hint and 1 a warning. The style is set on the calling thread, before the
        // show that runOnUiThread may post to run later.
        FloatTip.setStyle(0);
        ThreadUtils.runOnUiThread(() -> FloatTip.show(-1, -1, str));
    }

    static void showWarningToast(String str) {
        FloatTip.setStyle(1);
        ThreadUtils.runOnUiThread(() -> FloatTip.show(-1, -1, str));
    }

    /**
     * A null view or a negative position does nothing. After the scroll is requested, a posted
     * step centres the item along whichever axis the layout scrolls.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position, boolean smooth) {
        if (recyclerView != null && position >= 0) {
            if (smooth) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Jump when the target is far away, otherwise scroll smoothly
                    if (Math.abs(position - ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()) > 4) {
                        // Far means more than 4 positions from the first visible item. With item 2
                        // first visible, position 10 jumps and position 5 scrolls smoothly.
                        recyclerView.scrollToPosition(position);
                    } else {
                        recyclerView.smoothScrollToPosition(position);
                    }
                } else {
                    // Other layout managers always scroll smoothly, with no distance check.
                    recyclerView.smoothScrollToPosition(position);
                }
            } else {
                recyclerView.scrollToPosition(position);
            }
            // Center the item once it has been laid out
            recyclerView.post(() -> {
                // Runs after the requested scroll has had a layout pass. If the item still has no
                // view, for example during a smooth scroll that hasn't reached it, no centring
                // happens.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View v = layoutManager.findViewByPosition(position);
                    if (v != null) {
                        if (layoutManager.canScrollHorizontally()) {
                            float w = recyclerView.getWidth() / 2.0f + 0.0f;
                            float x = v.getX();
                            // The offset moves the item's centre onto the list's centre. A
                            // 300-wide list with a 100-wide item at x 250 gives 50 + 250 - 150 =
                            // 100, so scrollBy(100, 0) is called.
                            int dx = (int) (v.getWidth() / 2.0f + x - w);
                            if (smooth) {
                                recyclerView.smoothScrollBy(dx, 0);
                            } else {
                                recyclerView.scrollBy(dx, 0);
                            }
                        } else if (layoutManager.canScrollVertically()) {
                            // Same centring rule on the vertical axis. Horizontal is checked
                            // first, so it wins if both directions can scroll.
                            float h = recyclerView.getHeight() / 2.0f;
                            float y = v.getY();
                            int dy = (int) (v.getHeight() / 2.0f + y - h);
                            if (smooth) {
                                recyclerView.smoothScrollBy(0, dy);
                            } else {
                                recyclerView.scrollBy(0, dy);
                            }
                        }
                    }
                }
            });
        }
    }

    public static void showToastRes(int i) {
        // The string resource is resolved on the calling thread and then shown as a hint.
        showToastAsync(App.context.getString(i));
    }

    public static void showToastAsync(String str) {
        // Shows a FloatTip hint rather than the shared Toast. On the main thread, runOnUiThread
        // runs it at once.
        ThreadUtils.runOnUiThread(() -> showHintToast(str));
    }

    public static void showDebugToast(String str) {
        // Shown only when App.debug is set. Otherwise the text is dropped.
        if (App.debug) {
            showToastAsync(str);
        }
    }

    public static void showToastResAsync(int resId) {
        // Unlike the other toast helpers, this one uses the shared Toast. It cancels any toast on
        // screen and reuses the instance, the same steps as ToastRunnable but with a resource id.
        ThreadUtils.runOnUiThread(() -> {
            Toast toast = UiUtils.toast;
            if (toast == null) {
                toast = createToast();
                UiUtils.toast = toast;
            } else {
                toast.cancel();
            }
            UiUtils.toast.setDuration(Toast.LENGTH_SHORT);
            UiUtils.toast.setText(resId);
            UiUtils.toast.show();
        });
    }

    public static void showWarningToastAsync(String str) {
        ThreadUtils.runOnUiThread(() -> showWarningToast(str));
    }

    /**
     * Makes the view visible before animating, so the height change can be seen. It animates fromH
     * to toH over 200 ms. With autoScroll set, the saved layout height is restored at the end, and
     * endAction is posted to the view rather than run directly.
     */
    public static void expandView(View view, int fromH, int toH, boolean autoScroll, Runnable endAction) {
        view.setVisibility(View.VISIBLE);
        int originHeight = view.getLayoutParams().height;
        animateInt(fromH, toH,
                new HeightCallbackListener(view, null),
                new ExpandEndListener(autoScroll, view, originHeight, endAction));
    }

    public static Animator fadeOut(final View view, long duration, final Runnable endAction) {
        // A view that is not VISIBLE skips the animation. endAction runs at once and null is
        // returned, so callers must handle a null animator.
        if (view.getVisibility() != View.VISIBLE) {
            if (endAction != null) {
                endAction.run();
            }
            return null;
        }
        // Alpha goes linearly from 1 to 0 over duration. At the end the view is set GONE and
        // endAction is posted, including after a cancel. Alpha is left at 0, so showing the view
        // again needs fadeIn or an explicit alpha reset.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                if (endAction != null) {
                    view.post(endAction);
                }
            }
        });
        animator.start();

        return animator;
    }

    public static Animator fadeIn(final View view, final Runnable endAction) {
        // Always animates, even for a view that is already visible. Alpha restarts at 0 and runs
        // over a fixed 150 ms. The view becomes VISIBLE when the animation starts, and endAction
        // runs directly at the end instead of being posted.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        animator.start();

        return animator;
    }

    public static Animator animateInt(int fromValue, int toValue,
                                      ValueAnimator.AnimatorUpdateListener listener,
                                      AnimatorListenerAdapter listenerAdapter) {
        // Starts at once with a fixed 200 ms duration and the platform's default interpolator.
        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.addUpdateListener(listener);
        animator.addListener(listenerAdapter);
        animator.setDuration(200);
        animator.start();
        return animator;
    }

    public static void animateTranslationY(View view, float fromValue, float toValue, AnimatorListenerAdapter listener) {
        // Same fixed 200 ms as animateInt, but the animator is not returned, so the caller cannot
        // cancel it.
        ValueAnimator animator = ValueAnimator.ofFloat(fromValue, toValue);
        animator.setDuration(200);
        animator.addUpdateListener(new TranslationUpdateListener(view));
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Below API 30 (R) a custom layout is set and placed 235dp above the bottom; from R on the
     * default text toast is used.
     */
    public static Toast createToast() {
        // Created with empty text. Each user sets the text and duration before showing it.
        Toast toast = Toast.makeText(App.context, "", Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View view = View.inflate(App.context, R.layout.toast_normal, null);
            toast.setView(view);
            toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils2.dpToPx(235.0f));
        }
        return toast;
    }

    public static void animatePoints(PointF point,
                                     long duration,
                                     Callback<Float> callback,
                                     Callback<Boolean> endCallback) {
        // Animates from point.x to point.y, using the two fields as start and end values rather
        // than as a position. Each frame's value goes to callback, and endCallback receives true
        // at the end.
        List<PointF> pointList = new ArrayList<>();
        pointList.add(point);
        // Adapts the array callback to a single float. The list has one point, so the one holder
        // is named "0" and nArr[0] is the animated value. A null callback makes each update do
        // nothing.
        Callback<float[]> arrayCallback = nArr -> {
            if (callback != null && nArr != null) {
                callback.onCallback(nArr[0]);
            }
        };
        if (!pointList.isEmpty()) {
            PropertyValuesHolder[] valueArr = new PropertyValuesHolder[pointList.size()];
            for (int i = 0; i < pointList.size(); i++) {
                valueArr[i] = PropertyValuesHolder.ofFloat(String.valueOf(i), pointList.get(i).x, pointList.get(i).y);
            }
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(valueArr);
            // Linear, so halfway through duration the value is halfway: animating from 0 to 100
            // gives 50.
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new FloatArrayUpdateListener(arrayCallback, pointList));
            animator.addListener(new AnimEndCallbackListener(endCallback));
            animator.start();
        }
    }
}
