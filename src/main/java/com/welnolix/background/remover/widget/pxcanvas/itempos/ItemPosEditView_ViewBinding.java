/*
 * Connects ItemPosEditView's annotated fields to views in the inflated layout and routes clicks on
 * the delete, edit and layer buttons to onViewClicked. The constructor looks up each required view
 * by id, failing if one is missing, and keeps the three clickable views so unbind can detach their
 * listeners. unbind clears every bound field and listener and may run only once.
 */
package com.welnolix.background.remover.widget.pxcanvas.itempos;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.background.remover.R;

public class ItemPosEditView_ViewBinding implements Unbinder {
    private ItemPosEditView target;
    private View deleteView;
    private View editView;
    private View layerView;

    public ItemPosEditView_ViewBinding(final com.welnolix.background.remover.widget.pxcanvas.itempos.ItemPosEditView target, View source) {
        this.target = target;

        // Lookups use the layout id; the description string only appears in the error raised when
        // the view is absent.
        target.vDashRect = Utils.findRequiredView(source, R.id.v_dash_rect, "field 'vDashRect'");
        View view;
        view = Utils.findRequiredView(source, R.id.iv_btn_edit_view_delete, "field 'btnDelete' and method 'onViewClicked'");
        target.btnDelete = view;
        deleteView = view;
        // ButterKnife's debouncing listener drops a second click that arrives too quickly after
        // the first, then calls the view's shared handler, which switches on the clicked id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_edit_view_edit, "field 'btnEdit' and method 'onViewClicked'");
        target.btnEdit = view;
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_edit_view_layer, "field 'btnLayer' and method 'onViewClicked'");
        target.btnLayer = view;
        layerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The zoom button and the four size handles get fields but no click listener.
        target.btnZoom = Utils.findRequiredView(source, R.id.iv_btn_edit_view_zoom, "field 'btnZoom'");
        target.topSizeBtn = Utils.findRequiredViewAsType(source, R.id.change_size_top_btn, "field 'topSizeBtn'", ImageView.class);
        target.bottomSizeBtn = Utils.findRequiredViewAsType(source, R.id.change_size_bottom_btn, "field 'bottomSizeBtn'", ImageView.class);
        target.leftSizeBtn = Utils.findRequiredViewAsType(source, R.id.change_size_left_btn, "field 'leftSizeBtn'", ImageView.class);
        target.rightSizeBtn = Utils.findRequiredViewAsType(source, R.id.change_size_right_btn, "field 'rightSizeBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        ItemPosEditView target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vDashRect = null;
        target.btnDelete = null;
        target.btnEdit = null;
        target.btnLayer = null;
        target.btnZoom = null;
        target.topSizeBtn = null;
        target.bottomSizeBtn = null;
        target.leftSizeBtn = null;
        target.rightSizeBtn = null;

        // Listeners are removed through the saved views, which are still held here after the
        // target's fields are nulled.
        deleteView.setOnClickListener(null);
        deleteView = null;
        editView.setOnClickListener(null);
        editView = null;
        layerView.setOnClickListener(null);
        layerView = null;
    }
}
