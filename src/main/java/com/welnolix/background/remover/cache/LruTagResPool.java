/*
 * Pools reusable resources by tag, counting references while they are in use and bounding the
 * total size of idle ones with an LruCache. initialize must run before acquire or recycle, and
 * release tears everything down so initialize can run again. acquire reuses an idle resource of
 * the tag or creates one. recycle counts down the references and, at zero, moves the resource back
 * to the idle lists and the cache. The cache's entryRemoved keeps the idle lists in step and
 * destroys what it evicts, while subclasses supply creation, sizing, tag lookup and destruction.
 */
package com.welnolix.background.remover.cache;

import android.util.LruCache;

import com.welnolix.background.remover.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public abstract class LruTagResPool<Tag, Res> {

    /**
     * Simple class name of the concrete subclass, used as the log tag.
     */
    private final String tagName = getClass().getSimpleName();

    private LruCache<Res, Res> lruCache;
    private int cacheLimit;
    /**
     * Total sizeOfRes of every resource created and not yet destroyed, whether in use or idle;
     * creation raises it and only eviction lowers it.
     */
    private int curSize;
    private final Map<Tag, LinkedList<Res>> inUse = new HashMap<>();
    /**
     * Remaining recycle count per in-use resource; an entry exists only while the resource is
     * listed in inUse.
     */
    private final Map<Res, Integer> inUseRefCounts = new HashMap<>();
    /**
     * Idle resources per tag; each is also a key in lruCache, which decides when it is destroyed.
     */
    private final Map<Tag, LinkedList<Res>> available = new HashMap<>();

    private boolean initialized;

    /**
     * Key under which a tag's new list is stored in inUse or available.
     */
    protected abstract Tag keyOf(Tag tag);

    protected abstract Tag tagOf(Res res);

    /**
     * Must return true for a resource passed to recycle, otherwise recycle throws.
     */
    protected abstract boolean checkResState(Res res);

    /**
     * A false result makes recycle log and ignore the resource.
     */
    protected abstract boolean isPoolRes(Res res);

    protected abstract void destroyRes(Res res);

    /**
     * Must not return null; acquire throws if it does.
     */
    protected abstract Res createRes(Tag tag);

    /**
     * Weight used both for curSize and by the LruCache, so it has to stay the same for a resource
     * while it is pooled.
     */
    protected abstract int sizeOfRes(Res res);

    /**
     * @param refCnt 引用计数
     * @return res
     */
    public final Res acquire(int refCnt, Tag tag) {
        // Only values above zero are accepted, since recycle frees a resource after that many
        // calls; for example, refCnt 2 needs two recycles.
        if (refCnt <= 0) {
            throw new IllegalArgumentException("refCnt->" + refCnt);
        }
        LinkedList<Res> list = available.get(tag);
        if (list == null) {
            list = new LinkedList<>();
            available.put(keyOf(tag), list);
        }
        Res res;
        if (list.isEmpty()) {
            //没有
            res = createRes(tag);
            if (res == null) {
                throw new IllegalStateException("create res failed ??? " + tag);
            }
            curSize += sizeOfRes(res);
            // Going over the limit trims idle resources to half the limit. With cacheLimit 100 and
            // curSize 110, the least recently recycled idle entries are evicted until the cache
            // holds at most 50. In-use resources are unaffected.
            if (curSize > cacheLimit) {
                lruCache.trimToSize(cacheLimit / 2);
            }
        } else {
            //有
            res = list.getLast();
            lruCache.remove(res);
        }
        LinkedList<Res> inUseList = inUse.get(tag);
        if (inUseList == null) {
            inUseList = new LinkedList<>();
            inUse.put(keyOf(tag), inUseList);
        }
        inUseList.add(res);//已经使用的里转中添加添加一个
        inUseRefCounts.put(res, refCnt);//添加使用次数
        return res;
    }

    /**
     * Throws if called again before release; cacheLimit becomes the LruCache maximum, counted in
     * sizeOfRes units.
     */
    public void initialize(int cacheLimit) {
        if (initialized) {
            throw new IllegalStateException("has initialized.");
        }
        this.cacheLimit = cacheLimit;
        this.lruCache = new LruCache<Res, Res>(this.cacheLimit) {
            @Override
            protected void entryRemoved(boolean evicted, Res key, Res oldValue, Res newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

                Tag tag = tagOf(oldValue);
                Collection<Res> idleList = available.get(tag);
                idleList.remove(oldValue);//在沉睡中的remove 掉一个数据
                if (idleList.isEmpty()) {
                    available.remove(tag);
                }
                // Only evictions destroy; an explicit remove comes from acquire, which is reusing
                // the resource.
                if (evicted) {
                    curSize -= sizeOfRes(oldValue);
                    destroyRes(oldValue);
                }
            }

            @Override
            protected int sizeOf(Res key, Res value) {
                return sizeOfRes(value);
            }

        };
        initialized = true;
    }

    /**
     * 回收Res过程中被修改过的状态的，需要恢复到{@link #createRes}后的状态
     */
    public final void recycle(Res res) {
        if (!isPoolRes(res)) {
            Logger.debugLog(tagName, "recycle: " + res + " not created by this pool.");
            return;
        }

        if (!checkResState(res)) {
            throw new IllegalStateException("check Recycled Res State error: " + res);
        }

        Tag tag = tagOf(res);
        //这就是叫做沉睡的含义 在inuse inUseRef 获取一个数据 然后再available添加一个数据
        LinkedList<Res> list = inUse.get(tag);

        // A resource not listed as in use, such as one already fully recycled, is logged and
        // ignored.
        if (list == null || !list.contains(res)) {
            Logger.debugLog(tagName, "recycle: res->" + res + " 已经recycled??????????????????????????????????");
            return;
        }
        Integer refCnt = inUseRefCounts.get(res);
        if (refCnt == null || refCnt <= 0) {
            throw new IllegalStateException(res + "refCnt->" + refCnt);
        }
        // Only the last reference makes the resource idle; otherwise the count just drops by one.
        if (refCnt - 1 == 0) {
            inUseRefCounts.remove(res);
            list.remove(res);
            if (list.isEmpty()) {
                inUse.remove(tag);
            }

            LinkedList<Res> availableList = available.get(tag);
            if (availableList == null) {
                availableList = new LinkedList<>();
                available.put(keyOf(tag), availableList);
            }
            availableList.add(res);
            // Putting it into the cache can push the cache over its maximum, which evicts and
            // destroys the oldest idle resources of any tag.
            lruCache.put(res, res);//添加一个
        } else {
            inUseRefCounts.put(res, refCnt - 1);
        }
    }

    /**
     * @param force 是否强制回收，若为false，则检查未回收的资源
     */
    public void release(boolean force) {
        Logger.debugLog(tagName, "release: " + curSize);

        if (!force) {
            Set<LinkedList<Res>> errSet = new HashSet<>();
            for (LinkedList<Res> list : inUse.values()) {
                if (!list.isEmpty()) {
                    errSet.add(list);
                }
            }
            if (!errSet.isEmpty()) {
                // 未回收的资源只被检查，不做处理
            }
        }
        // Resources still in use are dropped from tracking without being destroyed. evictAll
        // reports each idle entry as evicted, so entryRemoved destroys it and removes it from
        // available.
        inUse.clear();
        inUseRefCounts.clear();
        lruCache.evictAll();
        lruCache = null;
        this.cacheLimit = 0;
        this.curSize = 0;
        initialized = false;
    }

    @Override
    public String toString() {
        return "LruTagResPoolBase{" +
                "TAG='" + tagName + '\'' +
                ", initialized=" + initialized +
                ", cacheLimit=" + cacheLimit +
                ", curSize=" + curSize +
                ", inUse=" + inUse +
                ", inUseResRefCounts=" + inUseRefCounts +
                ", available=" + available +
                ", availableLruTrimHelper=" + lruCache +
                '}';
    }
}
