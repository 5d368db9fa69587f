/*
 * Shared click listener that ignores every click. The private constructor leaves INSTANCE as the
 * only instance.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();
    private NoOpClickListener() {}
    @Override
    public final void onClick(View v) {
        // no-op
    }
}
