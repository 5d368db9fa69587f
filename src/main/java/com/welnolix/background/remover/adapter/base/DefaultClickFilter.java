/*
 * Default click check that accepts every click, ignoring its arguments.
 */
package com.welnolix.background.remover.adapter.base;

public final class DefaultClickFilter {

    public static boolean accept(ItemClickListener listener, int position, Object item) {
        return true;
    }
}
