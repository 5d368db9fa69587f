package androidx.core.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/** The app's own static helpers, under the shrunk name that its callers use. */
public final class c_2 {
    /** The application context, set first by {@code AppBootstrap.init}. */
    @SuppressLint("StaticFieldLeak")
    public static Context a;

    /** Whether a file path or a content URI can be opened. */
    public static boolean e0(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (!path.startsWith("content://")) {
            return new File(path).exists();
        }
        try (InputStream in = a.getContentResolver().openInputStream(Uri.parse(path))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }
}
