/*
 * Filters log messages by a global suppress switch and a minimum priority, then writes the ones
 * that pass to the Android log in chunks; every public logging method goes through the same check.
 */
package app.runtime;

import android.text.TextUtils;
import android.util.Log;

public final class AgentLog {
  private static boolean suppressed;
  /**
   * Default is Log.WARN, so debug, verbose and info are dropped until lowered.
   */
  private static int minLevel = Log.WARN;

  public static void suppressLogging() {
    suppressed = true;
  }

  public static void setMinLevel(int i) {
    minLevel = i;
  }

  public static void logDebug(String tag, String msg) {
    logIfEnabled(Log.DEBUG, tag, msg);
  }

  public static void logErrorWithStack(String tag, String msg, Throwable e) {
    logIfEnabled(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(e));
  }

  public static void resumeLogging() {
    suppressed = false;
  }

  private static void logIfEnabled(int level, String tag, String msg) {
    // A message passes only when logging is not suppressed and its level is at least minLevel;
    // with the default WARN, logInfo is dropped but logWarning passes.
    if (!suppressed && minLevel <= level) {
      writeChunked(level, tag, msg);
    }
  }

  public static void logError(String tag, String msg) {
    logIfEnabled(Log.ERROR, tag, msg);
  }

  private static void writeChunked(int level, String tag, String msg) {
    // Messages are written in chunks of at most 4000 characters
    int maxWriteSize = 4000;

    int i = 0;
    // A null or empty message gives length zero, so nothing is written.
    int len = TextUtils.isEmpty(msg) ? 0 : msg.length();
    while (i < len) {
      // For 9000 characters this writes 0–4000, then 4000–8000, then 8000–9000.
      int end = i + maxWriteSize > len ? len : i + maxWriteSize;
      int ret = Log.println(level, "FlurryAgent", msg.substring(i, end));
      // A non-positive println result stops the remaining chunks.
      if (ret <= 0) {
        break;
      } else {
        i = end;
      }
    }
  }

  public static void logInfo(String tag, String msg) {
    logIfEnabled(Log.INFO, tag, msg);
  }

  public static void logVerbose(String tag, String msg) {
    logIfEnabled(Log.VERBOSE, tag, msg);
  }

  public static void logWarning(String tag, String msg) {
    logIfEnabled(Log.WARN, tag, msg);
  }
}
