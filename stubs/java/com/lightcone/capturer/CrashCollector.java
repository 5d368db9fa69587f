package com.lightcone.capturer;

/**
 * Stand-in for the crash capturer library's collector (the maker's own library, not served): told
 * of each uncaught exception that {@link Capturer} catches.
 */
public interface CrashCollector {
    void onCrash(Throwable throwable);
}
