/*
 * Looks up a color holder's four views by id with their expected types when it is built. On unbind
 * it sets them to null so the holder drops its view references.
 */
package com.welnolix.background.remover.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.BorderColorView;
import com.welnolix.background.remover.widget.RectangleColorView;

public class BlendColorAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private BlendColorAdapter.ViewHolder target;

    public BlendColorAdapter$ViewHolder_ViewBinding(BlendColorAdapter.ViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType fails at bind time if a view is missing or of another type, not
        // later on use.
        target.colorView = Utils.findRequiredViewAsType(source, R.id.colorView, "field 'colorView'", RectangleColorView.class);
        target.selectView = Utils.findRequiredViewAsType(source, R.id.selectView, "field 'selectView'", BorderColorView.class);
        target.ivExtra = Utils.findRequiredViewAsType(source, R.id.ivExtra, "field 'ivExtra'", ImageView.class);
        target.ivTrans = Utils.findRequiredViewAsType(source, R.id.ivTrans, "field 'ivTrans'", ImageView.class);
    }

    @Override
    public void unbind() {
        BlendColorAdapter.ViewHolder target = this.target;
        if (target == null) {
            // Unbinding twice throws rather than passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.colorView = null;
            target.selectView = null;
            target.ivExtra = null;
            target.ivTrans = null;
        }
    }
}
