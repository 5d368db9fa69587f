package com.welnolix.feedback.message;

/** The feedback service client; the requests it sends carry the app's name. */
public class MessageManager {
    private String appName;

    static class Holder {
        static final MessageManager INSTANCE = new MessageManager();
    }

    public static MessageManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(String appName) {
        this.appName = appName;
    }
}
