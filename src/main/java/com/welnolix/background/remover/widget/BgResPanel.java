/*
 * Builds a horizontal strip of background resources grouped into categories. Groups arrive
 * asynchronously from SourceManager, and their items are flattened in group order into one adapter
 * list. A flat position therefore maps to a group by adding up group sizes, as findGroupIndex,
 * selectSource and scrollToGroup do. Click, download and scroll helpers share the package-private
 * adapter and listener fields and report through SelectionListener.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnolix.background.remover.adapter.base.NormalProImageAdapter;
import com.welnolix.background.remover.binding.LayoutResBgPageBinding;
import com.welnolix.background.remover.model.sources.BaseImageSource;
import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.model.sources.BgResSourceGroup;
import com.welnolix.background.remover.service.SourceManager;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.ThreadUtils;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.download.DownloadHelper;
import com.welnolix.background.remover.download.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class BgResPanel {

    /**
     * Package-private so the click and download helpers can read the selection and refresh rows.
     */
    NormalProImageAdapter<BgResSource> adapter;
    private LayoutResBgPageBinding binding;
    private Context context;
    private List<BgResSource> sources = new ArrayList<>();
    private List<BgResSourceGroup> groups = new ArrayList<>();
    SelectionListener listener;

    public BgResPanel(Context context, ViewGroup parent) {
        this.context = context;
        binding = LayoutResBgPageBinding.inflate(LayoutInflater.from(context), parent, false);
        final int width = DisplayUtils.dpToPx(70.0F);
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvRes.setLayoutManager(manager);
        adapter = new NormalProImageAdapter<>(this.context, BaseImageSource::getThumbImagePath);
        // The filter keeps only non-null items whose updateDownloadState() returns true.
        adapter.setItemFilter(source -> source != null && source.updateDownloadState());
        adapter.setUseSecondaryOptions(true);
        adapter.setItemWidth(width);
        binding.rvRes.setAdapter(adapter);
        SourceManager.getInstance().getBgSourceGroups(obtain -> {
            for (BgResSourceGroup group : obtain) {
                groups.add(group);
                sources.addAll(group.getBgs());
            }
            ThreadUtils.runInBackground(() -> {
                adapter.setItems(sources);
            });
        });

        binding.rvRes.addOnScrollListener(new GroupScrollListener(this));
        adapter.setOnItemClickListener(new BgItemCallbackImpl(this));
    }

    /**
     * Walks the groups, adding each size until the running total passes position. With sizes 5, 3
     * and 4, position 6 gives totals 5 then 8, so the result is group 1. Position 12 or more gives
     * -1, and position -1 gives the first non-null group. Null groups are skipped.
     */
    static int findGroupIndex(BgResPanel owner, int position) {
        int backCount = 0;
        for (int i = 0; i < owner.groups.size(); i++) {
            BgResSourceGroup item = owner.groups.get(i);
            if (item != null) {
                backCount += item.getBgs().size();
                if (backCount > position) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Marks the item as downloading and redraws its row before any result arrives;
     * BgDownloadCallback later stores the final state for the same position.
     */
    static void startDownload(BgResPanel owner, BgResSource item, int position) {
        item.updateDownloadState(DownloadState.ING);
        DownloadHelper.getInstance().download(item.getTag(),
                item.getNetUrls(),
                item.getLocalPath(),
                new BgDownloadCallback(owner, position, item));
        owner.adapter.notifyItemChanged(position, 4);
    }

    public View getView() {
        return binding.getRootView();
    }

    public void scrollToTop() {
        ((LinearLayoutManager) binding.rvRes.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    public void scrollToSelected(boolean smooth) {
        UiUtils.scrollToPosition(binding.rvRes, adapter.getSelectedPosition(), smooth);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * A null source clears the selection. Otherwise a running flat index is counted over the
     * items. While a listener is set, a match reports its group and scrolls that index to the
     * start.
     */
    public void selectSource(BgResSource source) {
        if (source == null) {
            adapter.deselect(null);
            return;
        }
        int selected = 0;
        for (int i = 0; i < groups.size(); i++) {
            BgResSourceGroup group = groups.get(i);
            for (BgResSource item : group.getBgs()) {
                if (source.equals(item) && listener != null) {
                    listener.onGroupChanged(i);
                    ((LinearLayoutManager) binding.rvRes.getLayoutManager()).scrollToPositionWithOffset(selected, 0);
                    UiUtils.scrollToPosition(binding.rvRes, selected, true);
                    break;
                }
                ++selected;
            }
        }
    }

    /**
     * Sums the sizes of the non-null groups before index i and puts that flat index at the left
     * edge. With sizes 5, 3 and 4, i = 2 scrolls to 8, and an i past the end scrolls to the total.
     */
    public void scrollToGroup(int i) {
        int selectedGroupIndex = 0;
        for (int index = 0; index < groups.size(); index++) {
            BgResSourceGroup group = groups.get(index);
            if (group == null) continue;
            if (i == index) {
                break;
            }
            selectedGroupIndex += groups.get(index).getBgs().size();
        }
        ((LinearLayoutManager) binding.rvRes.getLayoutManager()).scrollToPositionWithOffset(selectedGroupIndex, 0);
    }

    public interface SelectionListener {
        void onGroupChanged(int index);

        void onSourceChanged(BgResSource source);
    }
}
