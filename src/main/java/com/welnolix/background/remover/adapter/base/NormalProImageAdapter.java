/*
 * Image adapter on BaseRecyclerAdapter that inflates layoutRes and uses Glide to load each item's
 * URL from a UrlProvider into ivShow. For DownloadInfo items it also overlays the download
 * progress. A full bind sets the image, the placeholder and the download views. onBindPayloads
 * reads integer bit flags, so callers can refresh the selection, the download state or the pro
 * state without reloading the image. The optional views are looked up by id and may be null, and
 * HolderImageLoadListener is the listener handed the holder after the placeholder is shown.
 */
package com.welnolix.background.remover.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.download.DownloadInfo;
import com.welnolix.background.remover.download.DownloadState;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.background.remover.model.sources.ProSourceImpl;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class NormalProImageAdapter<T> extends BaseRecyclerAdapter<T, NormalProImageAdapter<T>.ViewHolder> {

    protected NormalProImageAdapter.OnItemClickListener<T> imageClickListener;

    protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    protected Context context;
    protected UrlProvider<T> urlProvider;

    /**
     * onCreateViewHolder reads this each time, so a change applies to holders created afterwards.
     */
    protected int layoutRes = R.layout.item_image_with_pro;
    protected boolean clickEnabled;

    /**
     * False by default, so loads use primaryOptions until setUseSecondaryOptions(true) is called.
     */
    private boolean useSecondaryOptions;

    /**
     * Skips the memory cache but keeps all data in the disk cache.
     */
    private final RequestOptions primaryOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private final RequestOptions secondaryOptions = new RequestOptions();

    /**
     * Only affects binds after this call; images already shown keep the options they loaded with.
     */
    public void setUseSecondaryOptions(boolean useSecondaryOptions) {
        this.useSecondaryOptions = useSecondaryOptions;
    }

    public NormalProImageAdapter(Context context, UrlProvider<T> urlProvider) {
        this.context = context;
        this.urlProvider = urlProvider;
    }

    public class ViewHolder extends BaseRecyclerAdapter<T, NormalProImageAdapter<T>.ViewHolder>.BaseViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivPro)
        ImageView ivPro;

        protected ImageView downloadView;
        protected ImageView processView;
        protected View processBgView;
        protected View selectView;
        protected View tabPlaceHolder;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            selectView = view.findViewById(R.id.ivSelect);
            downloadView = view.findViewById(R.id.ivDownload);
            processView = view.findViewById(R.id.ivProcess);
            processBgView = view.findViewById(R.id.ivProcessBg);
            tabPlaceHolder = view.findViewById(R.id.tabPlaceHolder);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            // Items must hold T or the provider call fails later.
            T item = items.get(position);

            // The scale type is set on every bind, so a recycled holder follows the current
            // scaleType.
            ivShow.setScaleType(scaleType);
            // Placeholder stays until HolderImageLoadListener hides it on success.
            if (tabPlaceHolder != null) {
                tabPlaceHolder.setVisibility(View.VISIBLE);
            }
            // With a null urlProvider nothing loads and the placeholder stays visible.
            if (urlProvider != null) {
                com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(urlProvider.getUrl(item))
                        .apply(useSecondaryOptions ? secondaryOptions : primaryOptions)
                        .listener(new HolderImageLoadListener(this))
                        .into(ivShow);
            }
            if (item instanceof ProSourceImpl) {
                AppUtils.isSupported();
            }

            // The instanceof check guards the cast inside updateDownloadView.
            if (item instanceof DownloadInfo) {
                updateDownloadView(item);
            }
        }

        @Override
        protected void applyItemLayout(int position) {
            super.applyItemLayout(position);
            // The click callback fires only when clickEnabled is set and a listener exists, with
            // ivShow passed as the view.
            if (clickEnabled && imageClickListener != null) {
                imageClickListener.onItemClick(getItem(position), position, ivShow);
            }
        }

        @Override
        public void bindItem(int position) {
            if (selectView == null) {
                // no select stuff
                return;
            }
            // GONE, not INVISIBLE, so an unselected item gives up the mark's space.
            selectView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }

        public void updateDownloadView(final Object object) {
            // A non-DownloadInfo argument throws ClassCastException here, so callers check
            // instanceof first, as bind and onBindPayloads do.
            DownloadInfo data = (DownloadInfo) object;
            data.updateDownloadState();
            if (downloadView != null && processView != null) {
                // Everything is hidden first and each state then turns on only what it needs, so
                // views left over from a previous item do not show.
                downloadView.setVisibility(View.GONE);
                processView.setVisibility(View.GONE);
                if (processBgView != null) {
                    processBgView.setVisibility(View.GONE);
                }

                // SUCCESS leaves all views hidden and stops any spin; FAIL also shows the download
                // icon.
                if (data.getDownloadState() == DownloadState.SUCCESS) {
                    processView.clearAnimation();
                } else if (data.getDownloadState() == DownloadState.FAIL) {
                    downloadView.setVisibility(View.VISIBLE);
                    processView.clearAnimation();
                } else if (data.getDownloadState() == DownloadState.ING) {
                    processView.setVisibility(View.VISIBLE);
                    if (processBgView != null) {
                        processBgView.setVisibility(View.VISIBLE);
                    }
                    // A fresh anim_rotate with a linear interpolator gives a constant-speed spin.
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    processView.startAnimation(operatingAnim);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindPayloads(ViewHolder holder, int position, List<Object> payloads) {
        // The item is fetched once and shared by every flag in the loop.
        T item = getItem(position);

        // payloads are bit flags: 1 selection, 4 download state, 8 pro state
        for (Object payload : payloads) {
            // The first non-Integer payload ends the loop, so any payloads after it are ignored,
            // even Integer ones.
            if (!(payload instanceof Integer)) {
                break;
            }
            // Flags combine: payload 5 (1|4) refreshes both the selection and the download view in
            // one pass, 12 handles download and pro, and 2 matches none of the tested bits.
            int flag = (int) payload;
            if ((flag & 1) == 1) {
                holder.bindItem(position);
            }
            if ((flag & 4) == 4
                    && item instanceof DownloadInfo) {
                holder.updateDownloadView(item);
            }
            if ((flag & 8) == 8) {
                if (item instanceof ProSourceImpl) {
                    AppUtils.isSupported();
                }
            }
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position, View view);
    }

    public interface UrlProvider<T> {
        /**
         * The returned URL is passed straight to Glide's load.
         */
        String getUrl(T data);
    }
}
