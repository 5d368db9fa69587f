package com.welnolix.feedback;

/**
 * Build variant of the feedback module.
 */
public enum FeedbackVersion {
    /**
     * GP 版本
     */
    VERSION_GP,
    /**
     * CN 版本
     */
    VERSION_CN,
}
