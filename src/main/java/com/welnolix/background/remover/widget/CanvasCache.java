/*
 * Process-wide pool of BoardItemView instances. recycle() detaches a view from its parent and
 * stores it, and obtain() hands back a stored view that reports itself released, or else builds a
 * new one. The single instance is created lazily with double-checked locking.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.welnolix.background.remover.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class CanvasCache {
    private static CanvasCache instance;

    private CanvasCache() {
    }

    public static CanvasCache getInstance() {
        if (instance == null) {
            synchronized (CanvasCache.class) {
                if (instance == null) {
                    instance = new CanvasCache();
                }
            }
        }
        return instance;
    }

    private List<BoardItemView> cache = new LinkedList<>();
    private List<Object> pending = new LinkedList<>();

    public void clear() {
        cache.clear();
        pending.clear();
    }

    /**
     * Reuses only a cached view whose isReleased() is true. If there is none, a new view is built,
     * but the listener is applied only to new views.
     */
    public BoardItemView obtain(Context context, ItemPickListener itemPickListener) {
        Logger.debugLog("===CanvasCache", "获取Canvas Holder。。。缓存size：" + cache.size());
        BoardItemView last = null;
        // Takes the first released view in insertion order; pooled views that are not released are
        // skipped and stay in the pool.
        for (BoardItemView canvasViewHolder : cache) {
            if (canvasViewHolder.isReleased()) {
                last = canvasViewHolder;
                break;
            }
        }
        if (last != null) {
            // Removed from the pool so later obtain() calls skip it until recycle() stores it
            // again.
            cache.remove(last);
        } else {
            Logger.debugLog("===CanvasCache", "创建新的Canvas Holder。。。缓存size：" + cache.size());
            last = new BoardItemView(context, itemPickListener);
        }
        return last;
    }

    public void recycle(BoardItemView holder) {
        if (holder == null) return;
        // Detaching first lets the next owner add the view to a new parent without it already
        // having one.
        if (holder.getParent() != null) {
            ((ViewGroup) holder.getParent()).removeView(holder);
        }

        holder.setOnClickListener(null);
        cache.add(holder);
        Logger.debugLog("===CanvasCache", "归还Canvas Holder。。。缓存size：" + cache.size());
    }

}
