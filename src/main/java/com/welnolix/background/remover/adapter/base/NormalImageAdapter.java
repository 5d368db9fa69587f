/*
 * Abstract base for image lists on BaseRecyclerAdapter, where an ImageSourceProvider supplies each
 * item's picture and Glide loads it into ivShow. A bind first shows the optional tabPlaceHolder,
 * starts the load and hides the placeholder when the bitmap arrives. For DownloadInfo items it
 * then shows a download icon, a spinning progress icon, or neither, depending on the download
 * state. The select, download, progress and placeholder views are looked up by id and may be null,
 * so one holder fits several layouts. The selection mark follows the base adapter's
 * selectedPosition in bindItem.
 */
package com.welnolix.background.remover.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.background.remover.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welnolix.background.remover.download.DownloadInfo;
import com.welnolix.background.remover.download.DownloadState;

public abstract class NormalImageAdapter<T> extends BaseRecyclerAdapter<T, NormalImageAdapter<T>.ViewHolder> {

    /**
     * Called from applyItemLayout, and only while clickEnabled is true.
     */
    protected NormalImageAdapter.OnItemClickListener<T> imageClickListener;
    /**
     * Applied to ivShow on every bind, so a change takes effect on the next bind.
     */
    protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    protected boolean clickEnabled;
    protected Context context;
    protected ImageSourceProvider<T> imageSourceProvider;
    /**
     * Picks plainOptions over cachedOptions in loadImage; it is false by default, so loads use
     * cachedOptions.
     */
    private boolean usePlainOptions;

    /**
     * Skips the memory cache but keeps both source and transformed data in the disk cache.
     */
    private final RequestOptions cachedOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Plain defaults, leaving Glide's normal caching in place.
     */
    private final RequestOptions plainOptions = new RequestOptions();

    public NormalImageAdapter(Context context, ImageSourceProvider<T> imageSourceProvider) {
        this.context = context;
        this.imageSourceProvider = imageSourceProvider;
    }

    /**
     * Every view field except ivShow may be null, and each use of them checks for that.
     */
    public class ViewHolder extends BaseRecyclerAdapter<T, NormalImageAdapter<T>.ViewHolder>.BaseViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        protected ImageView downloadView;
        protected ImageView processView;
        protected View processBgView;
        protected View selectView;
        protected View tabPlaceHolder;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // findViewById returns null when the layout lacks the id, which marks that optional
            // view as absent.
            selectView = view.findViewById(R.id.ivSelect);
            downloadView = view.findViewById(R.id.ivDownload);
            processView = view.findViewById(R.id.ivProcess);
            processBgView = view.findViewById(R.id.ivProcessBg);
            tabPlaceHolder = view.findViewById(R.id.tabPlaceHolder);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            T item = items.get(position);

            // The image load starts before the download branch, so the picture shows whatever the
            // download state.
            loadImage(item);

            if (item instanceof DownloadInfo) {
                DownloadInfo downloadInfo = (DownloadInfo) item;
                downloadInfo.updateDownloadState();
                // Both the download view and the progress view are needed for the state display;
                // if either is missing, the whole block is skipped.
                if (downloadView != null && processView != null) {
                    // Everything is hidden first and each state then turns on only what it needs,
                    // so a recycled holder drops icons from its previous item.
                    downloadView.setVisibility(View.GONE);
                    processView.setVisibility(View.GONE);
                    if (processBgView != null) {
                        processBgView.setVisibility(View.GONE);
                    }

                    // SUCCESS leaves all three views hidden and stops any spin left from an
                    // earlier ING bind.
                    if (downloadInfo.getDownloadState() == DownloadState.SUCCESS) {
                        processView.clearAnimation();
                    } else if (downloadInfo.getDownloadState() == DownloadState.FAIL) {
                        downloadView.setVisibility(View.VISIBLE);
                        processView.clearAnimation();
                    } else if (downloadInfo.getDownloadState() == DownloadState.ING) {
                        processView.setVisibility(View.VISIBLE);
                        if (processBgView != null) {
                            processBgView.setVisibility(View.VISIBLE);
                        }
                        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                        // A linear interpolator keeps the anim_rotate spin at a constant speed
                        // instead of easing in and out.
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        processView.startAnimation(operatingAnim);
                    }
                }
            }
        }

        @Override
        protected void applyItemLayout(int position) {
            super.applyItemLayout(position);
            // Fires the click callback after the base layout step, only when clickEnabled is set
            // and a listener exists, passing ivShow as the view.
            if (clickEnabled && imageClickListener != null) {
                imageClickListener.onItemClick(getItem(position), position, ivShow);
            }
        }

        @Override
        public void bindItem(int position) {
            // A layout without ivSelect shows no selection mark at all.
            if (selectView == null) {
                // no select stuff
                return;
            }
            // GONE, not INVISIBLE, so an unselected item gives up the mark's space.
            selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }

        public ImageView getShowImage() {
            return ivShow;
        }

        /**
         * The placeholder is shown first and hidden by the listener on success, so it stays
         * visible on failure or when imageSourceProvider is null.
         */
        protected void loadImage(T item) {
            ivShow.setScaleType(scaleType);
            if (tabPlaceHolder != null) {
                tabPlaceHolder.setVisibility(View.VISIBLE);
            }
            if (imageSourceProvider != null) {
                // Glide.with(context) ties the request to that context's lifecycle.
                com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(imageSourceProvider.getImageSource(item))
                        .apply(usePlainOptions ? plainOptions : cachedOptions)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (tabPlaceHolder != null) {
                                    tabPlaceHolder.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide set the bitmap into ivShow itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(ivShow);
            }
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position, View view);
    }

    public interface ImageSourceProvider<T> {
        /**
         * Whatever this returns is passed straight to Glide's load.
         */
        Object getImageSource(T data);
    }
}
