/*
 * Runs the conversation in steps: start spins up a work thread that loads the saved QuestionState,
 * checks the one-hour resolve timeout and loads history; loadInitialMessages, which needs start
 * first because it posts to the work handler, then fetches the auto-reply list. Each markRead
 * answers with queued keyword replies or the next auto-reply at replyIndex, and the first one
 * brings the question options. sendQuestion and sendMessage send user text through MessageManager
 * and move questionState, which markResolved and markUnresolved close. replyIndex, questionState
 * and the pending queue are shared by these paths, and stop tears them down.
 */
package com.welnolix.feedback.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.feedback.FeedbackConfig;
import com.welnolix.feedback.http.response.AppAutoReply;
import com.welnolix.feedback.http.response.AppQuesTypeReply;
import com.welnolix.feedback.http.response.AppQuestion;
import com.welnolix.feedback.http.response.AutoReplyResponse;
import com.welnolix.feedback.http.response.KeywordReply;
import com.welnolix.feedback.message.TalkCallbacks.AskSubmitCallback;
import com.welnolix.feedback.message.TalkCallbacks.AutoReplyCallback;
import com.welnolix.feedback.message.TalkCallbacks.HistoryCallback;
import com.welnolix.feedback.message.TalkCallbacks.SolvedCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Process-wide singleton that drives one feedback conversation: auto-replies, keyword replies,
 * user messages and the persisted QuestionState. Disk work runs on workThread, created by start
 * and dropped by stop.
 */
public class TalkManager
{
    /**
     * Substrings searched for in user text by sendMessage; while null no keyword matching happens,
     * and stop sets it back to null.
     */
    List<String> keywords;
    private HandlerThread workThread;
    private Handler workHandler;


    /**
     * Position of the next auto-reply in autoReplys; markRead clamps it into range before use, so
     * a stale or negative value still picks a valid entry.
     */
    int replyIndex;
    /**
     * Set only by a successful loadAutoReplies; while it is null, markRead reports
     * onAutoRepliesFailed and sendQuestion inserts no question reply.
     */
    private AutoReplyResponse autoReplyResponse;
    /**
     * Loaded or created by loadState on the work thread; the send and mark methods also create a
     * fresh one when it is null.
     */
    QuestionState questionState;
    /**
     * Messages waiting to be sent as one batch; showMessages adds to it and sendPendingMessages
     * copies and empties it.
     */
    private LinkedList<Message> pendingMessages = new LinkedList();
    /**
     * Replies waiting to be shown, guarded by the manager's monitor: appendKeywordReplies fills it
     * and markRead drains it.
     */
    private LinkedList<KeywordReply> keywordReplies;
    /**
     * Every notification checks this for null, so after stop sets it to null, results that arrive
     * late are dropped.
     */
    TalkListener listener;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder
    {

        private static final TalkManager INSTANCE = new TalkManager();
    }

    private TalkManager()
    {
    }


    /**
     * Runs on the work thread from stop. Every stored row is deleted first and then the live
     * state is saved again, so storage ends with one row that keeps the current replyIndex.
     */
    private static void clearStorage(TalkManager talkManager) {

        DataSupport.deleteAll(QuestionState.class, new String[0]);

        if (talkManager.questionState != null) {
            talkManager.questionState.clearSavedState();
            talkManager.questionState.setLastReplyIndex(talkManager.replyIndex);
            talkManager.questionState.save();
        }

    }

    /**
     * Reads the newest stored QuestionState, or builds one with no question and lastReplyMsgId -1,
     * then copies its saved reply index into replyIndex.
     */
    private static void loadState(TalkManager talkManager) {
        talkManager.questionState = DataSupport.findLast(QuestionState.class);
        if (talkManager.questionState == null) {
            talkManager.questionState = new QuestionState();
            talkManager.questionState.setLastQuestion(null);
            talkManager.questionState.setLastReplyMsgId(-1L);
        } else {
            talkManager.questionState.getLastQuestion();
        }

        talkManager.replyIndex = talkManager.questionState.getLastReplyIndex();
    }


    private static void loadHistoryAsync(TalkManager talkManager) {
        // Posted from inside the start task, so it runs after loadState and the timeout check have
        // finished.
        talkManager.workHandler.post(new LoadHistoryTask(talkManager));
    }

    private static void notifyMessage(TalkManager talkManager, Message m) {
        // The listener takes only lists, so the single message is wrapped in a list of one.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(m);
        if (talkManager.listener == null) return;
        talkManager.listener.onMessagesAdded(arrayList);
    }

    /**
     * Locks on the manager, as markRead does when it drains this list. A null or empty
     * input leaves the field untouched.
     */
    private static void appendKeywordReplies(TalkManager talkManager, List<KeywordReply> keywordReplies) {
        synchronized (talkManager) {
            if (keywordReplies != null) {
                if (keywordReplies.size() != 0) {
                    if (talkManager.keywordReplies == null) {
                        talkManager.keywordReplies = new LinkedList();
                    }

                    talkManager.keywordReplies.addAll(keywordReplies);
                }
            }
        }
    }

    /**
     * A no-op before start or after stop, when there is no handler to post to.
     */
    static void saveStateAsync(TalkManager talkManager) {
        if (talkManager.workHandler == null) return;

        talkManager.workHandler.post(new SaveStateTask(talkManager));
    }

    public static TalkManager getInstance() {
        return TalkManager.InstanceHolder.INSTANCE;
    }

    /**
     * The flag reads inverted: false shows the messages locally at once, marks them showed and
     * leaves them queued for the next batch; true sends the whole queue now, and the listener is
     * told about it only after the send succeeds.
     */
    private void showMessages(List<Message> messages, boolean notifyListener) {
        this.pendingMessages.addAll(messages);
        if (!notifyListener) {
            if (this.listener != null) {
                this.listener.onMessagesAdded(messages);
            }

            Iterator iterator = messages.iterator();

            while(iterator.hasNext()) {
                Message m = (Message)iterator.next();
                // Marking them showed keeps the later batch send from handing the same messages to
                // the listener a second time.
                m.setShowed(true);
            }

        } else {
            this.sendPendingMessages(null);
        }
    }


    private void sendPendingMessages(final AskSubmitCallback callback) {
        // The queue is copied and cleared before the asynchronous send, so messages queued while
        // it is in flight go in the next batch and are not lost by the clear.
        final List pending = new LinkedList(this.pendingMessages);
        this.pendingMessages.clear();
        MessageManager.Holder.INSTANCE.sendMessages(pending, new AskSubmitCallback() {
            public void onResult(boolean fail) {
                // The last message in the batch becomes the bout's newest message id, which
                // checkResolveTimeout later passes to markResolved.
                if (questionState != null && pending != null && pending.size() > 0) {
                    questionState.setBoutNewestMessageId(((Message) pending.get(pending.size() - 1)).getMsgId());
                }

                // The caller's callback runs before the listener is told, so sendQuestion's own
                // follow-up starts before the batch is displayed.
                if (callback != null) {
                    callback.onResult(fail);
                }

                if (listener == null) {
                    return;
                }

                if (fail) {
                    listener.onFailed();
                } else {
                    // Only messages not yet shown locally reach the listener; for example, the
                    // first auto-reply shown by markRead is sent here but skipped.
                    Iterator iterator = pending.iterator();

                    while (iterator.hasNext()) {
                        Message m = (Message) iterator.next();
                        if (!m.isShowed()) {
                            TalkManager.notifyMessage(TalkManager.this, m);
                        }
                    }

                }
            }
        });
    }

    public void setTalkListener(TalkListener listener) {
        this.listener = listener;
    }

    /**
     * Rewinds to the first auto-reply. With replyIndex back at 0, markRead also posts the
     * question options again.
     */
    public void sendPendingQuestion() {
        this.replyIndex = 0;
        this.questionState.setLastReplyIndex(this.replyIndex);
        this.markRead();
    }

    /**
     * Returns true when the text contains at least one keyword: the message is sent, then the
     * matched keywords, and the listener hears only about that second send. notifyListener only
     * switches keyword matching on; a plain send always notifies the listener.
     */
    public boolean sendMessage(final String text, boolean notifyListener, final AskSubmitCallback callback) {

        final Message message = Message.createUserTextMessage(text);

        LinkedList matchKeywords = null;
        if (notifyListener) {
            String content = message.getContent();
            // Matching is a case-sensitive substring test: keywords [refund, login] and the text
            // "login fails" give [login].
            if (content != null && this.keywords != null) {
                matchKeywords = new LinkedList();
                Iterator iterator = this.keywords.iterator();

                while (iterator.hasNext()) {
                    String keyword = (String) iterator.next();
                    if (content.contains(keyword)) {
                        matchKeywords.add(keyword);
                    }
                }

                // An empty match list turns back to null so that the plain-send branch is taken.
                if (matchKeywords.isEmpty()) {
                    matchKeywords = null;
                }
            }
        }

        if (matchKeywords == null) {
            message.setQid(this.questionState.getQid());
            MessageManager.Holder.INSTANCE.sendUserMessage(message, new SendCallback(this, message, true, callback));
            return false;
        } else {
            final LinkedList finalMatchKeywords = matchKeywords;
            message.setQid(this.questionState.getQid());
            // The outer SendCallback gets notifyListener false, which keeps the listener quiet
            // after the first send; the inner callback then sends the keywords and reports that
            // result with the original message.
            MessageManager.Holder.INSTANCE.sendUserMessage(message, new SendCallback(this, message, false, new AskSubmitCallback() {
                public void onResult(boolean fail) {
                    if (questionState != null) {
                        questionState.setBoutNewestMessageId(message.getMsgId());
                    }

                    MessageManager.Holder.INSTANCE.sendKeywords(finalMatchKeywords, new ChildSendCallback(TalkManager.this, new AskSubmitCallback() {
                        public void onResult(boolean fail) {
                            if (listener == null) {
                                return;
                            }

                            if (fail) {
                                listener.onFailed();
                            } else {
                                listener.onMessageSent(message);
                            }

                        }
                    }));
                }
            }));
            return true;
        }
    }


    /**
     * The question is sent only after the pending batch is sent; if that batch fails, the callback
     * gets fail=true and the question is not sent.
     */
    public void sendQuestion(final AppQuestion question, final AskSubmitCallback callback) {
        // A null question returns at once, and the callback is never called.
        if (question == null) {
            return;
        }
        // Nothing below waits for this send, so the auto-reply insertion runs whatever its result.
        this.sendPendingMessages(new AskSubmitCallback() {
            public void onResult(boolean fail) {
                if (fail) {
                    callback.onResult(true);
                    return;
                }

                // The question is recorded as STATE_UNTREATED, and the state is posted for saving
                // once the text has been handed to sendMessage.
                if (questionState == null) {
                    questionState = new QuestionState();
                }

                questionState.setLastQuestion(question);
                questionState.setState(QuestionState.STATE_UNTREATED);
                boolean keywordMatched = sendMessage(question.getContent(), false, callback);

                if (keywordMatched) {
                    questionState.setAskResolveTime(System.currentTimeMillis());
                } else {
                    // The timeout clock starts only for invite questions; -1 keeps
                    // checkResolveTimeout from firing, because it needs a positive time.
                    questionState.setAskResolveTime(question.inviteFlag ? System.currentTimeMillis() : -1L);
                }

                saveStateAsync(TalkManager.this);
            }
        });
        // The first AppQuesTypeReply whose quesId equals the question's qid gives a reply for the
        // configured version, and the loop stops there.
        if (this.autoReplyResponse != null && !this.autoReplyResponse.autoReplaysIsNull() && !this.autoReplyResponse.questionTypeRepliesIsNull()) {
            List<AppAutoReply> appAutoReplies = this.autoReplyResponse.autoReplys;
            AppQuesTypeReply[] replies = this.autoReplyResponse.appQuesTypeReplies;
            int count = replies.length;

            for (int index = 0; index < count; ++index) {
                AppQuesTypeReply typeReply = replies[index];
                if (typeReply.getQuesId().equals(question.qid)) {
                    String replyContent = typeReply.getReplayContent(FeedbackConfig.version);
                    // Empty reply content ends the method, and nothing is inserted.
                    if (TextUtils.isEmpty(replyContent)) {
                        return;
                    }

                    AppAutoReply autoReply = new AppAutoReply();
                    autoReply.eContent = replyContent;
                    autoReply.cContent = replyContent;
                    autoReply.isQuestionAutoReply = question.inviteFlag;
                    // Inserted at index 1, the entry that markRead serves once replyIndex is 1:
                    // [A, B] becomes [A, Q, B]. It is flagged as a question reply when the
                    // question is an invite.
                    appAutoReplies.add(1, autoReply);
                    break;
                }
            }

        }
    }



    /**
     * The reply to the user's message just shown. Queued keyword replies are sent first. Only when
     * there are none is the next auto-reply taken from autoReplys.
     */
    public void markRead() {
        // With no non-empty autoReplys list, no reply can be chosen, and keyword replies stay
        // queued.
        if (autoReplyResponse== null || this.autoReplyResponse.autoReplaysIsNull() || this.autoReplyResponse.autoReplys== null|| this.autoReplyResponse.autoReplys.size()== 0) {
            if (this.listener == null) {
                return;
            } else {
                this.listener.onAutoRepliesFailed();
                return;
            }
        }
        LinkedList<Message> keywordMessages;
        // The list is built under the lock and the queue is cleared in finally, so each keyword
        // reply is taken once; if building throws, the whole batch is dropped and an auto-reply is
        // used instead.
        synchronized(this) {
            keywordMessages = null;
            if (this.keywordReplies != null && this.keywordReplies.size() != 0) {
                try {
                    keywordMessages = new LinkedList();
                    Iterator iterator = this.keywordReplies.iterator();

                    while(iterator.hasNext()) {
                        KeywordReply kr = (KeywordReply)iterator.next();
                        Message message = Message.createAutoReplyTextMessage(kr.msg);
                        message.setMsgId(kr.msgId);
                        message.addKeywordFlag();
                        keywordMessages.add(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    keywordMessages = null;
                } finally {
                    this.keywordReplies.clear();
                }
            }
        }

        // Keyword replies go straight to the listener: they do not advance replyIndex or enter
        // pendingMessages.
        if (keywordMessages != null) {
            if (this.listener == null) {
                return;
            }

            this.listener.onMessagesAdded(keywordMessages);
        } else {
            // Clamp, then post-increment. With three auto-replies and replyIndex 5, entry 2 is
            // used and replyIndex becomes 3; a stored -2 gives entry 0 and replyIndex 1. Past the
            // end, the last entry repeats.
            this.replyIndex = Math.max(0, this.replyIndex);
            this.replyIndex = Math.min(this.autoReplyResponse.autoReplys.size() - 1, this.replyIndex);
            AppAutoReply autoReply = this.autoReplyResponse.autoReplys.get(this.replyIndex++);
            Message message = Message.createAutoReplyTextMessage(autoReply.getReplyContent(), autoReply.isQuestionAutoReply ? Message.ReplyFlag.REPLY_QUES : Message.ReplyFlag.REPLY_DEF);
            keywordMessages = new LinkedList();
            keywordMessages.add(message);
            // replyIndex 1 means entry 0 was just used: it is shown locally and left queued, and
            // the question options follow. Later replies send the whole queue.
            if (this.replyIndex == 1) {
                this.showMessages(keywordMessages, false);
                Message optionMessage = Message.createOptionMessage(this.autoReplyResponse.questions);
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(optionMessage);
                if (this.listener != null) {
                    this.listener.onMessagesAdded(arrayList);
                }
            } else {
                this.showMessages(keywordMessages, true);
            }

        }
    }


    public void checkResolveTimeout() {
        // One hour in milliseconds.
        long timeout = 3600000L;
        // A stored askResolveTime of 0 or less never expires. If it was set at time t, any check
        // from t + 3,600,000 ms onward resolves against the bout's newest message id.
        if (this.questionState != null && 0L < this.questionState.getAskResolveTime() && System.currentTimeMillis() - this.questionState.getAskResolveTime() >= timeout) {
            this.markResolved(this.questionState.getBoutNewestMessageId());
        }

    }


    /**
     * Fields are cleared at once on the caller's thread. A second call finds no handler and
     * returns after clearing them again.
     */
    public void stop() {
        this.listener = null;
        this.pendingMessages.clear();
        this.keywords = null;
        Handler handler = this.workHandler;
        this.workHandler = null;
        final HandlerThread thread = this.workThread;
        this.workThread = null;
        if (handler == null) {
            return;
        }

        // clearStorage is posted before the quit, and a Looper runs its tasks in order, so storage
        // is rewritten before the thread ends.
        handler.post(new Runnable() {
            public void run() {
                TalkManager.clearStorage(TalkManager.this);
            }
        });
        handler.post(new Runnable() {
            public void run() {
                if (thread != null) {
                    thread.quit();
                }

            }
        });
    }


    public void start() {
        // HandlerThread.quit drops any tasks still queued on the old thread.
        if (this.workThread != null) {
            this.workThread.quit();
        }

        this.workThread = new HandlerThread("TalkThread");
        this.workThread.start();
        this.workHandler = new Handler(this.workThread.getLooper());
        // State loading, the timeout check and history loading run in that order on the new
        // thread, ahead of anything posted later.
        workHandler.post(new Runnable() {
            public void run() {
                TalkManager.loadState(TalkManager.this);
                checkResolveTimeout();
                TalkManager.loadHistoryAsync(TalkManager.this);
            }
        });


        MessageManager.Holder.INSTANCE.start(new StartCallbackAdapter(this));


    }


    /**
     * True when no question is open (none picked yet, or the last one solved), so the question
     * options are due.
     */
    public boolean isQuestionPending() {
        return this.questionState != null && this.questionState.isSolved();
    }

    /**
     * True when the stored last reply id is at or past msgId. With lastReplyMsgId 40, msgId 40
     * gives true and 41 gives false; the fresh state's -1 makes every id from 0 up false.
     */
    public boolean isEvaluated(long msgId) {
        return this.questionState != null && this.questionState.getLastReplyMsgId() >= msgId;
    }

    /**
     * Asks for the auto-replies from the work thread, behind loadState, so that the listener finds
     * the question state loaded when they come.
     */
    public void loadInitialMessages() {
        workHandler.post(new Runnable() {
            public void run() {
                loadAutoReplies();
            }
        });
    }

    public void loadAutoReplies() {
        MessageManager.Holder.INSTANCE.loadAutoReplies(new AutoReplyCallback() {
            public void onResult(boolean fail, AutoReplyResponse response) {
                // On success the response replaces the old one for markRead and sendQuestion; on
                // failure any earlier response is kept.
                if (!fail && response != null) {
                    autoReplyResponse = response;
                    if (listener != null) {
                        listener.onAutoRepliesLoaded();
                    }
                } else {
                    if (listener != null) {
                        listener.onAutoRepliesFailed();
                    }

                    Log.e("TalkManager", "loadAutoReplayMessages: 自动回复消息列表获取失败，请检查:\n1.网络连接是否有效\n2.数据库中是否已经添加该应用的GzyName");
                }
            }
        });
    }

    public void loadMessages(long msgId) {
        MessageManager.Holder.INSTANCE.loadHistory(msgId, new HistoryCallback() {
            public void onResult(boolean fail, boolean noMoreHistory, List<Message> messages) {
                // A failed call and a null list are both reported as a history failure.
                if (fail || messages == null) {
                    if (listener != null) {
                        listener.onHistoryFailed();
                    }

                } else if (listener != null) {
                    listener.onHistoryPage(msgId, messages);
                }

            }
        });
    }

    /**
     * The reply is not marked showed, so the listener gets it only after the whole pending batch
     * has been sent successfully.
     */
    public void addLocalMessage(String reply) {
        Message message = Message.createAutoReplyTextMessage(reply);
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(message);
        this.showMessages(arrayList, true);
    }

    /**
     * Setting askResolveTime to -1 stops the timeout; the state becomes QuestionState.STATE_NO.
     */
    public void markUnresolved(long lastReplyMsgId) {
        if (this.questionState == null) {
            this.questionState = new QuestionState();
        }

        // The state is changed only in memory here; nothing is sent to the server or saved.
        this.questionState.setLastReplyMsgId(lastReplyMsgId);
        this.questionState.setAskResolveTime(-1L);
        this.questionState.setState(QuestionState.STATE_NO);
    }

    /**
     * Marks the question solved (QuestionState.STATE_YES), clears it and rewinds the reply index.
     * The server is told only when lastReplyMsgId is 0 or more.
     */
    public void markResolved(long lastReplyMsgId) {
        if (this.questionState == null) {
            this.questionState = new QuestionState();
        }

        this.questionState.setLastQuestion(null);
        this.questionState.setState(QuestionState.STATE_YES);
        this.questionState.setLastReplyMsgId(lastReplyMsgId);
        // Resetting both the stored index and the live index makes the next markRead serve entry 0
        // and post the options again.
        this.questionState.setLastReplyIndex(0);
        this.questionState.setBoutNewestMessageId(-1L);
        this.replyIndex = 0;
        // A negative id, such as the -1 this method stores as boutNewestMessageId, resets the
        // state locally without telling the server.
        if (lastReplyMsgId < 0L) {
            return;
        }

        MessageManager.Holder.INSTANCE.markSolved(lastReplyMsgId, new SolvedCallback() {
            public void onResult(boolean success) {
                if (success) {
                    if (listener != null) {
                        listener.onResolved();
                    }
                } else if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * onHistoryLoaded is called from the work thread, not the main thread.
     */
    public interface TalkListener {


        void onMessageSent(Message message);

        void onAutoRepliesLoaded();

        void onAutoRepliesFailed();

        void onMessagesAdded(List<Message> list);

        /**
         * Every stored message, ordered by msgid, from LoadHistoryTask.
         */
        void onHistoryLoaded(List<Message> messageList);

        /**
         * One page of history for the msgId passed to loadMessages.
         */
        void onHistoryPage(long msgId, List<Message> messages);

        void onHistoryFailed();

        /**
         * A shared failure signal for sends and for a failed markSolved.
         */
        void onFailed();

        void onResolved();
    }
}
