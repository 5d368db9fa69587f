/*
 * Runs work on the main thread through one lazily created Handler, or in the background on a
 * shared thread pool.
 */
package com.welnolix.background.remover.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程相关
 */
public class ThreadUtils {
    /**
     * Five core threads stay alive, and extra threads, up to Integer.MAX_VALUE, end after 2 idle
     * seconds. A SynchronousQueue holds no tasks, so a task that finds no idle thread gets a new
     * one.
     */
    private static ExecutorService backgroundExecutor = new ThreadPoolExecutor(5, Integer.MAX_VALUE,
            2, TimeUnit.SECONDS,
            new SynchronousQueue<>());

    public static void runOnUiThread(Runnable runnable) {
        // Off the main thread the runnable is posted and runs later. On the main thread it runs
        // right away, inside this call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postOnMainThreadDelayed(runnable, 0);
        } else {
            runnable.run();
        }
    }

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public static void postOnMainThread(Runnable runnable) {
        postOnMainThreadDelayed(runnable, 0);
    }

    private static Handler mainHandler;

    public static void postOnMainThreadDelayed(Runnable runnable, long delayed) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.postDelayed(runnable, delayed);
    }
}
