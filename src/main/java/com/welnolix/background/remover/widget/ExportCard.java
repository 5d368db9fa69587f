/*
 * Builds one result card for an exported board. The frame's aspect ratio follows the board's
 * original size plus a margin, the exported image is loaded with Glide, and the background is
 * clipped to rounded corners. The ratio getters compare the image's laid-out size with the
 * watermark view and with a fixed margin, so they give meaningful values only after layout.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.background.remover.binding.ItemResultImageBinding;
import com.welnolix.background.remover.model.EditConst;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.util.DisplayUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ExportCard {
    private final RequestOptions requestOptions;
    private ItemResultImageBinding binding;

    public ExportCard(Context context, DrawBoard current, int i) {
        // Skipping the memory cache makes each load bypass bitmaps held in memory, while
        // DiskCacheStrategy.ALL still caches on disk.
        this.requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
        this.binding = ItemResultImageBinding.inflate(LayoutInflater.from(context));
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.binding.tabShow.getLayoutParams();
        final int margin = DisplayUtils2.dpToPx(10.0F);
        // Twice the 10 dp margin, in pixels, is added to each original dimension. A 1000 by 500
        // board with a 30 px margin gives 1060/560, a ratio of about 1.893:1.
        layoutParams.dimensionRatio = "" + (current.getOriW() + margin * 2) * 1.0f / (current.getOriH() + margin * 2) + ":1";
        this.binding.tabShow.setLayoutParams(layoutParams);
        Glide.with(this.binding.ivShow).load(current.getExportResultPath()).apply(this.requestOptions).into(this.binding.ivShow);
        this.binding.ivShowBg.setOutlineProvider(new RoundRectOutlineProvider(DisplayUtils2.dpToPx(16.0F)));
        this.binding.ivShowBg.setClipToOutline(true);
        // no click callback is ever set, so these clicks fail
        this.binding.ivPreview.setOnClickListener(v -> {
            throw null;
        });
        this.binding.ivWatermark.setOnClickListener(v -> {
            throw null;
        });
        this.binding.ivWatermark.setVisibility(View.GONE);
    }

    public float getHeightRatio() {
        // A zero-sized watermark view makes this float division give Infinity or NaN instead of
        // throwing.
        return binding.ivShow.getHeight() * 1.0f / binding.ivWatermark.getHeight();
    }

    public float getWidthRatio() {
        return binding.ivShow.getWidth() * 1.0f / binding.ivWatermark.getWidth();
    }

    public float getMarginHeightRatio() {
        return EditConst.WATERMARK_UI_MARGIN * 1.0f / binding.ivShow.getHeight();
    }

    public float getMarginWidthRatio() {
        return EditConst.WATERMARK_UI_MARGIN * 1.0f / binding.ivShow.getWidth();
    }

}
