/*
 * Binds and releases the three order-mark views of an album holder on top of the base image-holder
 * binding. The constructor lets the base bind its views first. It then looks up each required view
 * by id with its expected type. unbind clears this class's fields and then calls the base to clear
 * its own.
 */
package com.welnolix.background.remover.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.adapter.base.NormalImageAdapter$ViewHolder_ViewBinding;

public class AlbumMultiAdapter$ViewHolder_ViewBinding extends NormalImageAdapter$ViewHolder_ViewBinding {
    /**
     * Kept apart from the base binding's target; null after unbind marks this binding as cleared.
     */
    private AlbumMultiAdapter.ViewHolder target2;

    public AlbumMultiAdapter$ViewHolder_ViewBinding(AlbumMultiAdapter.ViewHolder target, View source) {
        super(target, source);
        this.target2 = target;
        // findRequiredViewAsType fails right away if a view is missing or of another type, instead
        // of later on use.
        target.flOrderMark = Utils.findRequiredViewAsType(source, R.id.flOrderMark, "field 'flOrderMark'", RelativeLayout.class);
        target.tvOrderNum = Utils.findRequiredViewAsType(source, R.id.tvOrderNum, "field 'tvOrderNum'", TextView.class);
        target.tabPlaceHolder = Utils.findRequiredViewAsType(source, R.id.tabPlaceHolder, "field 'tabPlaceHolder'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        AlbumMultiAdapter.ViewHolder target = this.target2;
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target2 = null;
            target.flOrderMark = null;
            target.tvOrderNum = null;
            target.tabPlaceHolder = null;
            // The base clears its fields after this class's, the reverse of the binding order.
            super.unbind();
        }
    }
}
