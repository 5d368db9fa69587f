/*
 * Non-cancelable overlay that shows an animated WebP loading image from the app's assets in a
 * square sized from the screen width.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

public class LoadingDialog extends BaseDialog {
    @BindView(R.id.ivLoading)
    ImageView ivLoading;

    public LoadingDialog(Context context) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Binding has to follow setContentView, because the views it looks up exist only once the
        // layout is set.
        ButterKnife.bind(this);


        ViewGroup.LayoutParams layoutParams = ivLoading.getLayoutParams();
        // The square's side is the screen width less 87dp on each side; e.g. a 1080px screen where
        // 174dp is 522px gives 558px.
        layoutParams.width = DisplayUtils2.getScreenWidth() - DisplayUtils.dpToPx(87 * 2);
        layoutParams.height = layoutParams.width;
        ivLoading.requestLayout();

        FitCenter fitCenter = new FitCenter();
        // FitCenter is applied as a normal transform and, through WebpDrawableTransformation, to
        // the animated WebpDrawable, so still and animated results scale the same way;
        // optionalTransform skips resource types that have no matching transform.
        Glide.with(getContext())
                .load("file:///android_asset/image/loading.webp")
                .optionalTransform(fitCenter)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                .into(ivLoading);
    }
}
