/*
 * Blocking progress dialog that shows an animated loading image and a cancel control. Back and
 * outside touches are ignored, so the cancel view is the user's only way to react, and it reports
 * through the callback. onCreate inflates the layout, and ButterKnife then binds ivLoading and the
 * cancel click.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

public class CutoutLoadingDialog extends BaseDialog {

    private ICallback callback;

    @BindView(R.id.ivLoading)
    ImageView ivLoading;

    public CutoutLoadingDialog(Context context) {
        super(context, R.style.CommonDialog);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.tvCancel)
    void onCancel() {
        // Cancel only notifies the callback; nothing here dismisses the dialog.
        if (callback != null) {
            callback.onCallback();
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CutoutLoadingDialog setCallback(ICallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_cutout);

        // Must follow setContentView, since binding looks up views in the inflated layout;
        // ivLoading is null before this call.
        ButterKnife.bind(this);

        // adjust size
        ViewGroup.LayoutParams layout = ivLoading.getLayoutParams();
        // Width and height get the same value, so the image is square and scales with the screen
        // width.
        layout.width = layout.height = DisplayUtils2.getScreenWidth() - DisplayUtils.dpToPx(174);
        ivLoading.requestLayout();

        // The same FitCenter applies to static frames and, wrapped for WebpDrawable, to animated
        // WebP frames; optionalTransform skips whichever does not match the loaded resource type.
        FitCenter bitmapTransform = new FitCenter();
        Glide.with(getContext())
                .load("file:///android_asset/image/loading.webp")
                .optionalTransform(bitmapTransform)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(bitmapTransform))
                .into(ivLoading);
    }
}
