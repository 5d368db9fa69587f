/*
 * Tests the save-screen rating dialog and the dialog that promotes another app. rate() shows a
 * RateDialog, checks that its "Rate" button starts disabled, touches the star view at a given
 * fraction of its width, clicks the button that then carries the given label, and returns the
 * activity started next, or null if none. The StatusPrefs singleton carries the can-show-rating
 * flag from test to test, so it is set back to true after each one.
 */
package com.welnolix.background.remover.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.prefs.StatusPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Save: the rate dialog's stars and the other-app dialog's button. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * The store page URL prefix; each test adds a package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @After
    public void resetPrefs() {
        // The five-star test clears this flag, and the singleton would keep that value for the
        // next test.
        StatusPrefs.getInstance().setCanShowSaveRating(true);
    }

    /**
     * Depth-first search in child order for a TextView whose whole text matches exactly; returns
     * the first match, or null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the stars at the given fifth of their width and presses the button. */
    private Intent rate(Activity activity, float fifths, String label) {
        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        // Runs the main looper so the dialog is laid out and the star view has a non-zero width.
        shadowOf(Looper.getMainLooper()).idle();
        View stars = dialog.starAnimation;
        View root = dialog.getWindow().getDecorView();
        assertFalse(findText(root, "Rate").isEnabled());

        // For example, fifths = 4.5 touches 90% of the way across, inside the fifth star, and -1.5
        // gives a negative x to the left of the view.
        float x = stars.getWidth() * fifths / 5;
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The button's label depends on the rating: five stars show "Rate Us on Play Store", lower
        // ratings show "Rate".
        TextView button = findText(root, label);
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStoreAndStopThePrompt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Intent store = rate(activity, 4.5f, "Rate Us on Play Store");

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE + "com.welnolix.background.remover"), store.getData());
        assertFalse(StatusPrefs.getInstance().canShowSaveRating());
    }

    @Test
    public void twoStarsOnlyThank() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 1.5 fifths falls in the second star: nothing is started and the prompt flag stays set.
        assertNull(rate(activity, 1.5f, "Rate"));
        assertTrue(StatusPrefs.getInstance().canShowSaveRating());
        String thanks = activity.getString(R.string.Thank_you_for_rating);
        // The thank-you text is looked up in the activity's window, not in the dialog, which has
        // already closed.
        assertNotNull(findText(activity.getWindow().getDecorView(), thanks));
    }

    @Test
    public void dragLeftOfTheStarsKeepsOneStar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Past a fifth of the width to the left the rating used to fall to 0 and disable the button.
        assertNull(rate(activity, -1.5f, "Rate"));
    }

    @Test
    public void otherAppButtonOpensItsStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProDialog dialog = new ProDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View download = dialog.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // This is a different package from the rate dialog's store link.
        assertEquals(Uri.parse(STORE + "com.backgrounderaser.pokecut"), store.getData());
    }
}
