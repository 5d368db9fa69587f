/*
 * Holds the service's auto-replies, question replies and questions. Each of the two IsNull checks
 * is true both for an absent field and for an empty one, so callers test a single condition.
 */
package com.welnolix.feedback.http.response;

import java.util.List;

/** The service's auto-replies, question replies and questions for this app. */
public class AutoReplyResponse {
    public List<AppAutoReply> autoReplys;
    public AppQuesTypeReply[] appQuesTypeReplies;
    public List<AppQuestion> questions;

    public boolean autoReplaysIsNull() {
        return autoReplys == null || autoReplys.isEmpty();
    }

    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null || appQuesTypeReplies.length == 0;
    }
}
