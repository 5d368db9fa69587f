package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AVLoadingIndicatorView library's spinner (not served): a plain view. The album
 * dialog only inflates it and reads its visibility.
 */
public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // Draws nothing; the library animates.
        super(context, attrs);
    }
}
