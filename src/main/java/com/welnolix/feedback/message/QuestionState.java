/*
 * Persists through LitePal how the current question bout stands: whether the last question was
 * resolved, which reply was given, and related message ids and times. The last AppQuestion is not
 * one of this record's columns. It is loaded lazily from the AppQuestion table, and save() writes
 * it there in place of the stored last question. Several getters read that field without loading
 * it, so getLastQuestion or setLastQuestion should run before them and before save.
 */
package com.welnolix.feedback.message;

import android.util.Log;

import com.welnolix.feedback.http.response.AppQuestion;

import java.util.Objects;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 问题处理信息记录
 */
public class QuestionState extends DataSupport {
    @Column(ignore = true)
    public static final int STATE_UNTREATED = 0;
    @Column(ignore = true)
    public static final int STATE_YES = 1;
    @Column(ignore = true)
    public static final int STATE_NO = 2;

    /**
     * Not a column; the AppQuestion table holds it instead.
     */
    @Column(ignore = true)
    private AppQuestion lastQuestion;
    private int lastReplyIndex = 0;
    private long lastReplyMsgId = -1;
    /**
     * 0未处理
     * 1已解决
     * 2未解决
     */
    private int state = STATE_UNTREATED;
    private long askResolveTime = -1;
    private long boutNewestMessageId = -1;


    public long getAskResolveTime() {
        return askResolveTime;
    }

    public void setAskResolveTime(long askResolveTime) {
        this.askResolveTime = askResolveTime;
    }

    public long getBoutNewestMessageId() {
        return boutNewestMessageId;
    }

    public void setBoutNewestMessageId(long boutNewestMessageId) {
        this.boutNewestMessageId = boutNewestMessageId;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLastReplyIndex() {
        // Reads as 0 until a question has been loaded or set, even if a nonzero index was stored.
        if (lastQuestion == null) {
            return 0;
        }
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public AppQuestion getLastQuestion() {
        if (lastQuestion == null) {
            // The eager find also loads the question's associations. It stays null when the table
            // is empty, so each later call queries again.
            lastQuestion = DataSupport.findLast(AppQuestion.class, true);
        }
        return lastQuestion;
    }

    public void setLastQuestion(AppQuestion lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    //保持只有一个AppQuestion存在于DataSupport
    @Override
    public synchronized boolean save() {
        if (lastQuestion != null) {
            AppQuestion lastQ = DataSupport.findLast(AppQuestion.class);
            // Rewrites only when the qid changed; the same qid leaves the stored row untouched.
            if (lastQ == null || !Objects.equals(lastQ.qid, lastQuestion.qid)) {
                if (lastQ != null) {
                    lastQ.delete();
                }
                // Clears LitePal's saved state so save() inserts a new row rather than updating
                // the deleted one.
                lastQuestion.clearSavedState();
                boolean saved = lastQuestion.save();
                Log.i("QuestionData", "lastquestion save=" + saved);
            }
        } else {
            // With no question loaded, every AppQuestion row is removed, including one that simply
            // was not fetched yet.
            DataSupport.deleteAll(AppQuestion.class);
        }
        return super.save();
    }

    public boolean isLastQuestionResolved() {
        return false;
    }

    /**
     * 最后一个问题是否已经解决
     *
     * @return true为已解决
     */
    public boolean isSolved() {
        if (lastQuestion == null) {
            // Loading first means only an empty table, not an unfetched field, makes the bout
            // count as solved.
            getLastQuestion();
        }
        //有可能当前没有问题
        return state == STATE_YES || lastQuestion == null;
    }

    /**
     * 是否未处理
     *
     * @return 没处理且存在问题返回true
     */
    public boolean isUntreated() {
        // Reads the field without loading, so this stays false until the question has been fetched
        // or set.
        return state == STATE_UNTREATED && lastQuestion != null;
    }

    public long getQid() {
        // Returns -1 when no question is loaded.
        return lastQuestion != null ? lastQuestion.qid : -1l;
    }
}
