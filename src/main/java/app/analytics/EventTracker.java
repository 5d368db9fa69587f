/*
 * Sends named analytics events to Firebase after normalizing them, and passes each normalized name
 * to a debug recorder whether or not Firebase is ready. The Firebase instance is a shared static
 * set by init or lazily by the first logEvent.
 */
package app.analytics;

import android.content.Context;

import androidx.core.app.AppHelper;

import app.analytics.debug.DebugRecorder;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {
    private static FirebaseAnalytics analytics;

    public static synchronized void init(Context context){
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {
        // Lazily initializes from AppHelper.context if init was never called; events sent before that is
        // available skip Firebase.
        if(analytics == null && AppHelper.context != null){
            synchronized (EventTracker.class){
                analytics = FirebaseAnalytics.getInstance(AppHelper.context);
            }
        }
        // 自定义事件 空格等替换为下划线
        String eventFinal = event.trim().replaceAll(" ", "_").replaceAll("'", "_").replaceAll("-", "_");
        DebugRecorder.recordOldVersion(eventFinal);
        if (analytics != null) {
            analytics.logEvent(eventFinal, null);
        }
    }

}
