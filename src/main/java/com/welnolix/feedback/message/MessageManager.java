package com.welnolix.feedback.message;

import android.content.Context;

import com.common.utils.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.welnolix.background.remover.App;
import com.welnolix.feedback.http.HttpClient;
import com.welnolix.feedback.http.HttpError;
import com.welnolix.feedback.http.response.AutoReplyResponse;
import com.welnolix.feedback.message.TalkCallbacks.AskSubmitCallback;
import com.welnolix.feedback.message.TalkCallbacks.AutoReplyCallback;
import com.welnolix.feedback.message.TalkCallbacks.HistoryCallback;
import com.welnolix.feedback.message.TalkCallbacks.ReplyCallback;
import com.welnolix.feedback.message.TalkCallbacks.SolvedCallback;
import com.welnolix.feedback.message.TalkCallbacks.StartCallback;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * The feedback service client; the requests it sends carry the app's name. The service's address
 * is the one setting {@link #KEY_URL} in the {@link #PREFS} prefs. Requests go one at a time in
 * the order asked, so the service stores messages in the order they were sent and the newest
 * history page comes before the auto-replies. Messages that the service returns or numbers are
 * kept in the local store (LitePal), which TalkManager shows first.
 */
public class MessageManager {
    public static final String PREFS = "feedback_sp_file";
    public static final String KEY_URL = "feedback_url";

    private String appName;
    /**
     * Pending requests, run strictly one at a time. The queue and busy are changed only under this
     * list's lock.
     */
    private final LinkedList<Runnable> queue = new LinkedList<>();
    /**
     * True from the moment a request is taken until next() finds the queue empty.
     */
    private boolean busy;

    /**
     * The instance is created on the first getInstance(), and class loading makes that
     * thread-safe.
     */
    static class Holder {
        static final MessageManager INSTANCE = new MessageManager();
    }

    /** One page of the conversation, newest last. */
    static class HistoryPage {
        public boolean noMoreHistory;
        public List<Message> messages;
    }

    /** The body of the service's answer, or null when the request failed. */
    private interface Reply {
        void onReply(String body);
    }

    public static MessageManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Call this before the first request. Every request reads appName when it is sent, and store()
     * needs LitePal initialised.
     */
    public void init(String appName) {
        this.appName = appName;
        LitePal.initialize(App.context);
    }

    /** The service keeps one conversation per app name, so a session needs no request. */
    public void start(StartCallback callback) {
    }

    public void loadAutoReplies(final AutoReplyCallback callback) {
        request("autoReplies", null, new Reply() {
            public void onReply(String body) {
                AutoReplyResponse response = JsonUtils.parse(body, new TypeReference<AutoReplyResponse>() {});
                // fail is true exactly when parsing gave null.
                callback.onResult(response == null, response);
            }
        });
    }

    /** msgId 0 asks for the newest page, any other id for the page before that message. */
    public void loadHistory(long msgId, final HistoryCallback callback) {
        // msgId is appended as it stands. send() then adds the app parameter to the same query.
        request("history?msgId=" + msgId, null, new Reply() {
            public void onReply(String body) {
                HistoryPage page = JsonUtils.parse(body, new TypeReference<HistoryPage>() {});
                // A page with no message list counts as a failure, and nothing is stored.
                if (page == null || page.messages == null) {
                    callback.onResult(true, false, null);
                    return;
                }
                // The page is stored before the callback, so the local store already holds it when
                // the screen reads.
                store(page.messages);
                callback.onResult(false, page.noMoreHistory, page.messages);
            }
        });
    }

    public void sendUserMessage(Message message, AskSubmitCallback callback) {
        sendMessages(Collections.singletonList(message), callback);
    }

    /** The service numbers the messages; the numbers are set on them before the callback. */
    public void sendMessages(final List<Message> messages, final AskSubmitCallback callback) {
        request("messages", JsonUtils.toJson(messages), new Reply() {
            public void onReply(String body) {
                List<Long> ids = JsonUtils.parse(body, new TypeReference<List<Long>>() {});
                // There must be exactly one id per message. Sending 3 messages and getting 2 ids
                // fails, and nothing is numbered or stored.
                if (ids == null || ids.size() != messages.size()) {
                    callback.onResult(true);
                    return;
                }
                for (int i = 0; i < ids.size(); i++) {
                    // Ids are matched by position, so the service must answer in the order the
                    // messages were sent.
                    messages.get(i).setMsgId(ids.get(i));
                }
                store(messages);
                callback.onResult(false);
            }
        });
    }

    /**
     * The replies to keywords would go to the ReplyCallback, which declares no method, and
     * TalkManager never sets its keywords, so nothing is asked.
     */
    public void sendKeywords(List<String> keywords, ReplyCallback callback) {
    }

    /** Tells the service that the conversation up to lastReplyMsgId solved the question. */
    public void markSolved(long lastReplyMsgId, final SolvedCallback callback) {
        // The "{}" body makes this a POST; a null body would make it a GET.
        request("solved?msgId=" + lastReplyMsgId, "{}", new Reply() {
            public void onReply(String body) {
                // Any answer counts as success, even an empty body. Only a failed request gives
                // null.
                callback.onResult(body != null);
            }
        });
    }

    /** Keeps one local row per message id. */
    private static void store(List<Message> messages) {
        for (Message message : messages) {
            // Deleting by id before saving keeps one row per id, so a message stored twice
            // replaces its old row.
            DataSupport.deleteAll(Message.class, "msgid = ?", String.valueOf(message.getMsgId()));
            message.save();
        }
    }

    private void request(final String path, final String json, final Reply reply) {
        // The add and the busy check happen under one lock, so two callers can't both start the
        // queue.
        synchronized (queue) {
            queue.add(new Runnable() {
                public void run() {
                    send(path, json, reply);
                }
            });
            // A request is already running. Its completion calls next(), which will reach this
            // one.
            if (busy) {
                return;
            }
            busy = true;
        }
        // Runs outside the lock, so a request that fails at once can call next() directly.
        next();
    }

    private void next() {
        Runnable request;
        synchronized (queue) {
            request = queue.poll();
            // busy stays true while a request is in hand and turns false only when the queue is
            // empty.
            busy = request != null;
        }
        if (request != null) {
            request.run();
        }
    }

    private void send(String path, String json, final Reply reply) {
        HttpClient.ResponseListener listener = new HttpClient.ResponseListener() {
            public void onSuccess(String body) {
                try {
                    reply.onReply(body);
                } finally {
                    // finally keeps the queue moving even if the reply handler throws. Without it,
                    // busy would stay true and every later request would wait forever.
                    next();
                }
            }

            public void onFailure(HttpError error, String message) {
                try {
                    // Every failure reaches the Reply as a null body.
                    reply.onReply(null);
                } finally {
                    next();
                }
            }
        };
        // The address is read at each request, so a changed setting applies to the next one. Paths
        // are appended as they are, so the address must end with a slash. An empty setting leaves
        // a relative URL that won't parse.
        String base = App.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_URL, "");
        HttpUrl url = HttpUrl.parse(base + path);
        if (url == null) {
            // Failing through the listener also runs next(), so the queue doesn't stall.
            listener.onFailure(new HttpError(-1), "no feedback service address");
            return;
        }
        // The builder keeps the path's own query, so a history request carries both msgId and app.
        String full = url.newBuilder().addQueryParameter("app", appName).build().toString();
        // A null body means GET. Any body, even "{}", means POST.
        if (json == null) {
            HttpClient.getInstance().get(full, listener);
        } else {
            HttpClient.getInstance().post(full, json, listener);
        }
    }
}
