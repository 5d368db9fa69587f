/*
 * Static gate for RecordManager: enabling initializes the manager once, and while disabled,
 * recordOldVersion calls return before reaching it.
 */
package app.analytics.debug;

public class DebugRecorder {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugRecorder.enabled = enabled;
        if (enabled) {
            RecordManager.getInstance().init();
        }
    }

    public static void recordOldVersion(String event) {
        if (!enabled) {
            return;
        }
        RecordManager.getInstance().recordOldVersion(event);
    }
}
