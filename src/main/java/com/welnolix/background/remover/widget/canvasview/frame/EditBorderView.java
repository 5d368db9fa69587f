package com.welnolix.background.remover.widget.canvasview.frame;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame over an item in edit mode 2, driven by {@link ItemFrameController}. It is not clickable,
 * so touches reach the canvas under it.
 */
public class EditBorderView extends FrameLayout {

    /**
     * There is only the code constructor; LayoutInflater needs a (Context, AttributeSet) one to
     * inflate this from XML.
     */
    public EditBorderView(Context context) {
        super(context);
    }
}
