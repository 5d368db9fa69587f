/*
 * View binding for the draw-color holder. It stores the target and looks up the required colorView
 * by id with its expected type.
 */
package com.welnolix.background.remover.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.RectangleColorView;

public class DrawColorAdapter$ViewHolder_ViewBinding implements Unbinder {

    private DrawColorAdapter$ViewHolder target;

    public DrawColorAdapter$ViewHolder_ViewBinding(DrawColorAdapter$ViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the view is missing or is not a RectangleColorView.
        RectangleColorView colorView = Utils.findRequiredViewAsType(source, R.id.colorView, "field 'colorView'",
                RectangleColorView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
