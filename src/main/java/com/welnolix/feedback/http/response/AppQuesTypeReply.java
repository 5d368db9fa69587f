package com.welnolix.feedback.http.response;

import com.welnolix.feedback.FeedbackVersion;

/** The reply that follows a picked question, per build variant. */
public class AppQuesTypeReply {
    public Long quesId;
    public String gpContent;
    public String cnContent;

    public Long getQuesId() {
        return quesId;
    }

    public String getReplayContent(FeedbackVersion version) {
        // Only VERSION_CN gets cnContent; any other variant, null included, gets gpContent.
        return version == FeedbackVersion.VERSION_CN ? cnContent : gpContent;
    }
}
