/*
 * Attribute array with one entry, android.R.attr.orientation.
 */
package res.attrs;

public final class StateAttrs {
    public static final int[] stateAttrs = {android.R.attr.orientation};
}
