/*
 * Lazy singleton built through a holder class. The JVM creates the instance on the first
 * getInstance call, during class initialization. version is a mutable static that defaults to
 * VERSION_GP.
 */
package com.welnolix.feedback;

public class FeedbackConfig {

    public static FeedbackVersion version = FeedbackVersion.VERSION_GP;

    FeedbackConfig() {

    }

    private static class InstanceHolder {
        private static final FeedbackConfig INSTANCE = new FeedbackConfig();
    }

    public static FeedbackConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
