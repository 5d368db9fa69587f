/*
 * Clicks each settings tab and checks the intent it starts, read back from the Robolectric shadow.
 * The first test covers rate, banner, feedback, share and back. The second makes only the
 * market-scheme rate intent resolvable, so the rate tab's first intent cannot start and its
 * fallback is started instead.
 */
package com.welnolix.background.remover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: each tab starts what it should. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Prefix of every store link; each check appends a package id.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click reads
        // back only its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTabStartsItsIntentAndBackFinishes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent rate = click(activity, R.id.tabRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE + "com.welnolix.background.remover"), rate.getData());

        assertEquals(Uri.parse(STORE + "com.backgrounderaser.pokecut"), click(activity, R.id.banner).getData());

        assertEquals(new ComponentName(activity, FeedbackActivity.class),
                click(activity, R.id.tabFeedback).getComponent());

        Intent chooser = click(activity, R.id.tabShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT; its text is the app name, a space and
        // a newline, then the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Background Remover \n" + STORE + "com.welnolix.background.remover",
                send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheMarketLinkWithoutABrowser() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With checkActivities on, starting an intent that no activity resolves throws, so only
        // the market intent registered below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welnolix.background.remover"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);

        // Rate ends up with the market-scheme data, not the web store link.
        assertEquals(market.getData(), click(activity, R.id.tabRate).getData());
    }
}
