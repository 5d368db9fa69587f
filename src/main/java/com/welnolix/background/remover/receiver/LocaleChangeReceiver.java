/*
 * Reacts to a broadcast in two steps: it re-runs AppUtils.detectLanguage only when the action is
 * ACTION_LOCALE_CHANGED. Then, for any action, it walks the activities held by ActivityTracker and
 * calls emptyHook on each FullScreenActivity that is still alive.
 */
package com.welnolix.background.remover.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnolix.background.remover.activity.FullScreenActivity;
import com.welnolix.background.remover.cutout.ActivityTracker;
import com.welnolix.background.remover.util.AppUtils;

import java.lang.ref.WeakReference;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            AppUtils.detectLanguage();
        }
        for (WeakReference<Activity> activityWeakReference : ActivityTracker.getInstance().getActivities()) {
            // The tracker's list may hold null entries; they are skipped.
            if(activityWeakReference == null){
                continue;
            }
            Activity activity = activityWeakReference.get();
            // get() returns null once the activity is collected, and instanceof is false for null.
            // The finishing and destroyed checks keep the call away from activities being torn
            // down.
            if(activity instanceof FullScreenActivity
                    && !activity.isFinishing()
                    && !activity.isDestroyed()){
                ((FullScreenActivity)activity).emptyHook();
            }
        }
    }
}
