package com.welnolix.feedback.http.response;

/** A reply the service gives to a keyword, with its message id. */
public class KeywordReply {
    public String msg;
    /**
     * A primitive, so an absent msgId stays at the default 0.
     */
    public long msgId;
}
