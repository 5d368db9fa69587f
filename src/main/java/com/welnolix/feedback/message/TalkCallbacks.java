/*
 * Callback types through which MessageManager reports request results. Most lead with a fail flag,
 * but SolvedCallback reports success, so true means the opposite there. ReplyCallback and
 * StartCallback declare no methods.
 */
package com.welnolix.feedback.message;

import com.welnolix.feedback.http.response.AutoReplyResponse;

import java.util.List;

/** Results of MessageManager's requests, as TalkManager and the screen receive them. */
public interface TalkCallbacks {
    interface AskSubmitCallback {
        void onResult(boolean fail);
    }

    interface AutoReplyCallback {
        void onResult(boolean fail, AutoReplyResponse response);
    }

    interface HistoryCallback {
        void onResult(boolean fail, boolean noMoreHistory, List<Message> messages);
    }

    interface SolvedCallback {
        void onResult(boolean success);
    }

    interface ReplyCallback {
    }

    interface StartCallback {
    }
}
