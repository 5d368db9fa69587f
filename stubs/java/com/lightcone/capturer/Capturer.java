package com.lightcone.capturer;

/**
 * Stand-in for the crash capturer library (the maker's own library, not served): init sets the
 * default uncaught-exception handler, which hands the throwable to the collector, then to the
 * handler that was set before.
 */
public final class Capturer {
    public static void init(final CrashCollector collector) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                collector.onCrash(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
