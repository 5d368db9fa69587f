package com.welnolix.background.remover.widget.preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 6's preview: the board's bitmap is shown in a popup that a tap closes. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPopupViewTest {

    @Test
    public void tapClosesThePreviewAndFreesItsBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        PreviewPopupView.show(activity.getWindow(), activity, bitmap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        PreviewPopupView view = (PreviewPopupView) popup.getContentView();

        long now = SystemClock.uptimeMillis();
        view.binding.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.binding.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The tap is confirmed once no second tap follows, then the image zooms out over 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertFalse(popup.isShowing());
        assertTrue(bitmap.isRecycled());
    }
}
