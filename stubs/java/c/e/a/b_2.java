package c.e.a;

import android.content.Context;

/**
 * Stand-in for the analytics agent whose builder App starts (shrunk names kept): it keeps the
 * settings it is given and sends nothing anywhere.
 */
public final class b_2 {
    public static final class a_2 {
        boolean logEnabled, crashReporting, sessionReports, performanceMetrics;
        int logLevel;
        f_2 performance;

        public a_2 b(boolean value) { crashReporting = value; return this; }
        public a_2 c(boolean value) { logEnabled = value; return this; }
        public a_2 d(boolean value) { sessionReports = value; return this; }
        public a_2 e(boolean value) { performanceMetrics = value; return this; }
        public a_2 f(int level) { logLevel = level; return this; }
        public a_2 g(f_2 value) { performance = value; return this; }

        /** Builds the agent for this key; the stand-in has nothing to start. */
        public void a(Context context, String apiKey) {
        }
    }
}
