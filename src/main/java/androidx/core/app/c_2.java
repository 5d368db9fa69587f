package androidx.core.app;

import android.annotation.SuppressLint;
import android.content.Context;

/** The app's own static helpers, under the shrunk name that its callers use. */
public final class c_2 {
    /** The application context, set first by {@code AppBootstrap.init}. */
    @SuppressLint("StaticFieldLeak")
    public static Context a;
}
