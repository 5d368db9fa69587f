/*
 * Glide listener for a NormalProImageAdapter holder's bitmap load: it hides the holder's
 * placeholder once the image arrives and leaves it visible when loading fails.
 */
package com.welnolix.background.remover.adapter.base;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class HolderImageLoadListener implements RequestListener<Bitmap> {

    final NormalProImageAdapter.ViewHolder holder;

    HolderImageLoadListener(NormalProImageAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // hide the placeholder once the image is ready
        if (holder.tabPlaceHolder != null) {
            holder.tabPlaceHolder.setVisibility(View.GONE);
        }
        // Returning false lets Glide go on and set the bitmap on the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // False leaves failure handling to Glide, such as showing an error drawable.
        return false;
    }
}
