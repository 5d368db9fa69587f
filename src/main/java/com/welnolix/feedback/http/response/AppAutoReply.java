/*
 * An automatic reply in two languages; getReplyContent returns the Chinese text when the default
 * locale's language is zh, and the English text otherwise.
 */
package com.welnolix.feedback.http.response;

import java.util.Locale;

/** One automatic reply, in English and Chinese. */
public class AppAutoReply {
    public String eContent;
    public String cContent;
    public boolean isQuestionAutoReply;

    public AppAutoReply() {
    }

    public String getReplyContent() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? cContent : eContent;
    }
}
