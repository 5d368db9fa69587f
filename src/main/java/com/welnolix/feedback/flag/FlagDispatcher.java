package com.welnolix.feedback.flag;

/** Holds the flag-change listener type; MessageFlagListenerStub is its empty implementation. */
public class FlagDispatcher {
    /**
     * Declares no methods, so any class can implement it without adding code.
     */
    public interface FlagChangeListener {
    }
}
