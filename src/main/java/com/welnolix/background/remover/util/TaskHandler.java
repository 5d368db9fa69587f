/*
 * Runs each message's obj as a Runnable on the looper given to the constructor. Also hands out
 * increasing ids starting at 1 and keeps a key-value map of extras.
 */
package com.welnolix.background.remover.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskHandler extends Handler {
    /**
     * AtomicInteger keeps ids unique even when several threads call nextId.
     */
    private AtomicInteger counter = new AtomicInteger(1);
    private final Map<Object, Object> extras = new HashMap<>();

    public TaskHandler(Looper looper) {
        super(looper);
    }

    public int nextId() {
        return counter.getAndIncrement();
    }

    public Object getExtra(Object key) {
        return extras.get(key);
    }

    public void putExtra(Object key, Object extra) {
        extras.put(key, extra);
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must be a non-null Runnable; anything else throws here, on the looper thread.
        super.handleMessage(msg);
        ((Runnable) msg.obj).run();
    }
}
