/*
 * Keeps a process-wide record of activities through application lifecycle callbacks. Each created
 * activity is added as a weak reference, and the most recently resumed one becomes the current
 * activity. A destroyed activity is removed and has FloatTip detached from it. register must be
 * called with the Application before the tracker holds anything, and every caller shares the one
 * singleton.
 */
package com.welnolix.background.remover.cutout;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.crash.CrashHook;

import com.welnolix.background.remover.widget.FloatTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTracker {

    /**
     * Weak references let listed activities still be garbage collected; an entry whose activity
     * was collected stays in the list, because removal matches by identity against a live
     * activity.
     */
    private final List<WeakReference<Activity>> activities = Collections.synchronizedList(new ArrayList<WeakReference<Activity>>());
    /**
     * Holds only the activity from the latest onActivityResumed; pausing or stopping does not
     * clear it.
     */
    private WeakReference<Activity> currentActivity;
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public static void register(Application application) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                CrashHook.setAppName(activity.getClass().getCanonicalName());
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().removeActivity(activity);
                FloatTip.detachFrom(activity);
            }
        });
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public Activity getCurrentActivity() {
        // Returns null both before any activity has resumed and after the last resumed one has
        // been garbage collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Returns the live synchronized list, not a copy, so callers iterating it must hold its lock,
     * as Collections.synchronizedList requires.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public void removeActivity(Activity activity) {
        // Scans from the end and removes only the first entry that matches by identity, so a
        // second entry for the same activity would remain.
        for (int i = activities.size() - 1; i >= 0; --i) {
            WeakReference<Activity> weakReference = activities.get(i);
            if (weakReference.get() == activity) {
                activities.remove(i);
                break;
            }
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = new WeakReference<>(currentActivity);
    }
}
