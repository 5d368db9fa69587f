package com.welnolix.feedback.http.response;

import org.litepal.crud.DataSupport;

/** A question the service offers as an option; the last one picked is stored locally. */
public class AppQuestion extends DataSupport {
    public long qid;
    public boolean inviteFlag;
    /**
     * Has a getter but no setter; nothing in this class writes it.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
