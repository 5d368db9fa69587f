/*
 * Glide request listener that hides an AlbumMultiAdapter.ViewHolder's tabPlaceHolder once that
 * holder's bitmap has loaded. Both callbacks return false, so Glide still delivers the result to
 * the target itself. On failure the placeholder stays visible.
 */
package com.welnolix.background.remover.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class TabPlaceHolderListener implements RequestListener<Bitmap> {
    final AlbumMultiAdapter.ViewHolder holder;

    TabPlaceHolderListener(AlbumMultiAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // tabPlaceHolder may be null, so the check lets holders without that view use this
        // listener.
        if (holder.tabPlaceHolder != null) {
            holder.tabPlaceHolder.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
