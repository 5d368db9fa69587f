/*
 * Holds one chat message, stored through LitePal's DataSupport. Static factories build user text,
 * auto-reply text, option-list and ask messages; each sets both the enum type and its integer
 * typeValue. getType decodes typeValue, while isAskType reads the enum field. isAutoReply and
 * isUserMessage classify a message from autoFlag, the extendMap flags, msgTypeFlag and a
 * comparison of senderId with uid, so their results depend on uid having been set.
 */
package com.welnolix.feedback.message;

import androidx.annotation.Keep;

import app.util.StringBuilderUtil;

import com.welnolix.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Message extends DataSupport {
    private long msgId;
    private int typeValue;
    private MessageType type;
    private String msgContent;
    private long sendTime;
    private long senderId;
    private boolean userMessage;
    /**
     * Stays -1 until a question id is assigned; getRequestQidString embeds whatever value is here.
     */
    private long qid = -1;
    private List<AppQuestion> questions;
    private boolean showed;
    /**
     * Fields marked ignore are not mapped to table columns by LitePal.
     */
    @Column(ignore = true)
    public static final int NORMAL_MESSAGE = 0;
    @Column(ignore = true)
    public static final int AUTO_MESSAGE_FLAG = 1;
    @Column(ignore = true)
    public static final int EXTEND_MAP_YES_VALUE = 1;
    @Column(ignore = true)
    public static final String KEY_KEYWORD_FLAG = "kwReplyFlag";

    private int boutEnd;
    private int hasMail;
    /**
     * Still read by isAutoReply: AUTO_MESSAGE_FLAG with no extendMap counts as a default auto
     * reply.
     */
    @Deprecated
    private int autoFlag;//是否自动回复
    /**
     * Set by createAutoReplyTextMessage. Once the earlier checks in isAutoReply pass, any value
     * other than REPLY_DEF makes it return false.
     */
    @Keep//消息类型标记
    @Column(ignore = true)
    public ReplyFlag msgTypeFlag = ReplyFlag.REPLY_DEF;
    /**
     * Created lazily by addKeywordFlag. isAutoReply checks the REPLY_QUES and REPLY_KW enum names
     * and KEY_KEYWORD_FLAG as keys.
     */
    private Map<String, Integer> extendMap;//扩展字段集合

    public static enum ReplyFlag {
        REPLY_QUES,
        REPLY_KW,
        REPLY_DEF
    }

    public int getBoutEnd() {
        return boutEnd;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    public int getHasMail() {
        return hasMail;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    /**
     * 添加关键字回答标记
     */
    @Keep
    public void addKeywordFlag() {
        // An existing map, including one passed to setExtendMap, is reused, so its other entries
        // are kept.
        if (extendMap == null) {
            extendMap = new HashMap<>(2);
        }
        // A value of 1 under kwReplyFlag makes isAutoReply return false for this message.
        extendMap.put(KEY_KEYWORD_FLAG, EXTEND_MAP_YES_VALUE);
    }

    public Map getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map extendMap) {
        this.extendMap = extendMap;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> questions) {
        this.questions = questions;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    @Keep
    public static Message createOptionMessage(List<AppQuestion> questions) {
        // Sets only type, typeValue and the question list; content, send time and the user flag
        // keep their defaults.
        Message m = new Message();
        m.type = MessageType.OPTION;
        m.typeValue = MessageType.typeValueByType(MessageType.OPTION);
        m.setQuestions(questions);
        return m;
    }

    @Keep
    public static Message createUserTextMessage(String content) {
        Message m = new Message();
        m.type = MessageType.TEXT;
        m.typeValue = MessageType.typeValueByType(MessageType.TEXT);
        m.setMsgContent(content);
        // Marks it as the user's own, so isUserMessage is true whatever uid holds.
        m.setUserMessage(true);
        m.setSendTimeCurMs();
        return m;
    }

    /**
     * 创建文本消息
     *
     * @param content 回答内容
     */
    @Keep
    public static Message createAutoReplyTextMessage(String content) {
        return createAutoReplyTextMessage(content, ReplyFlag.REPLY_DEF);
    }

    /**
     * 创建文本消息
     *
     * @param content 回答内容
     * @param flag    消息类型标记
     */
    @Keep
    public static Message createAutoReplyTextMessage(String content, ReplyFlag flag) {
        Message m = new Message();
        m.type = MessageType.TEXT;
        // The only factory here that sets msgTypeFlag. REPLY_QUES or REPLY_KW later make
        // isAutoReply return false.
        m.msgTypeFlag = flag;
        m.typeValue = MessageType.typeValueByType(MessageType.TEXT);
        m.setMsgContent(content);
        m.setSendTimeCurMs();
        return m;
    }

    @Keep
    public static Message createAskMessage() {
        Message m = new Message();
        m.type = MessageType.ASK;
        m.typeValue = MessageType.typeValueByType(MessageType.ASK);
        // Content is empty rather than null. sendTime stays 0, so getFormatTime shows the epoch.
        m.setMsgContent("");
        return m;
    }

    /**
     * 设置是否为用户消息
     *
     * @param userMessage 是用户消息
     */
    @Keep
    public void setUserMessage(boolean userMessage) {
        this.userMessage = userMessage;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    /**
     * 是否为默认的自动回复
     */
    @Keep
    public boolean isAutoReply() {
        // Legacy marker path: autoFlag 1 with no extendMap is a default auto reply, whatever
        // msgTypeFlag holds.
        if (autoFlag == AUTO_MESSAGE_FLAG && extendMap == null) {
            return true;
        }
        // A value of EXTEND_MAP_YES_VALUE under a question, keyword or keyword-flag key marks a
        // targeted reply, which is not a default auto reply.
        if (extendMap != null) {
            Integer flagValue = extendMap.get(ReplyFlag.REPLY_QUES.name());
            if (flagValue != null && flagValue == EXTEND_MAP_YES_VALUE) {
                return false;
            }
            flagValue = extendMap.get(ReplyFlag.REPLY_KW.name());
            if (flagValue != null && flagValue == EXTEND_MAP_YES_VALUE) {
                return false;
            }
            flagValue = extendMap.get(KEY_KEYWORD_FLAG);
            if (flagValue != null && flagValue == EXTEND_MAP_YES_VALUE) {
                return false;
            }
        }
        // A sender other than the current user, e.g. senderId 42 with uid 7, is not a default auto
        // reply. A senderId of 0 or below skips this check.
        if (senderId > 0 && senderId != uid) {
            return false;
        }
        // Example: autoFlag 0, no extendMap, senderId 0 and the default flag give true.
        return msgTypeFlag == ReplyFlag.REPLY_DEF;
    }

    /**
     * 是否属于用户消息
     */
    @Keep
    public boolean isUserMessage() {
        if (userMessage) {
            return true;
        }
        // A uid of 0 never matches, so without setUid only the userMessage flag can mark a user
        // message. For example, uid 7 with senderId 7 gives true.
        if (uid > 0 && uid == senderId) {
            return true;
        }
        return false;
    }

    public long getSenderId() {
        return senderId;
    }

    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgID) {
        this.msgId = msgID;
    }

    @Keep
    public MessageType getType() {
        // Decodes the stored integer and ignores the type field, so an unrecognised typeValue
        // reads as UNKNOWN.
        return MessageType.typeForInt(typeValue);
    }

    @Keep
    public void setType(MessageType type) {
        // Keeps typeValue and type in step; isAskType relies on the type field.
        this.typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    /**
     * getContent and getMsgContent read the same field.
     */
    public String getContent() {
        return msgContent;
    }

    public void setContent(String content) {
        this.msgContent = content;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public String getRequestQidString() {
        return StringBuilderUtil.withPrefix("qid-").append(qid).toString();
    }

    /**
     * 是否属于询问问题选项消息
     */
    @Keep
    public boolean isAskType() {
        // Reads the enum field, not typeValue, so this is true only after a factory or setType
        // assigned ASK.
        return this.type == MessageType.ASK;
    }

    /**
     * 是否标记为对话应该结束
     */
    @Keep
    public boolean isTalkBoutEnd() {
        // Any boutEnd other than 1, such as 0 or 2, means the bout continues.
        return boutEnd == 1;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTimeCurMs() {
        this.sendTime = System.currentTimeMillis();
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getFormatTime() {
        // Formats with the default locale's date-time style in the default time zone.
        return SimpleDateFormat.getDateTimeInstance().format(new Date(sendTime));
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

}
