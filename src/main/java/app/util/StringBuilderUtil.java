/*
 * Static helpers that start a StringBuilder with a prefix, append two strings to it, and inflate a
 * layout.
 */
package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small text and view helpers that many screens share. */
public final class StringBuilderUtil {
    public static StringBuilder withPrefix(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String concat(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /**
     * Only the parent's context is used; the view is attached to root, not to parent, and only
     * when attach is set.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
