/*
 * Keeps the chat message list behind a RecyclerView and turns each message into a row. Each
 * message's view type is a layout id from MessageHolderHelper, and onCreateViewHolder builds the
 * holder class registered for that id by reflection; onBindViewHolder then fills that holder
 * through resetWithData. The ask and option listeners and the current question are held here and
 * handed to the matching holders on every bind. New messages are appended at the end and history
 * is prepended at the front, so index 0 holds the oldest message. hideQuestionOptions takes the
 * option row out, and showQuestionOptions puts it back at its old index.
 */
package com.welnolix.feedback.message.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.feedback.http.response.AppQuestion;
import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.message.MessageType;
import com.welnolix.feedback.message.holder.MessageAskHolder;
import com.welnolix.feedback.message.holder.MessageHolder;
import com.welnolix.feedback.message.holder.MessageHolderHelper;
import com.welnolix.feedback.message.holder.MessageOptionHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.StringBuilderUtil;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * May stay null until a list is set or added; every reader checks for null or goes through
     * getMessages, which creates the list.
     */
    private List<Message> messages;
    private MessageAskHolder.AskClickListener askClickListener;
    private OptionQuestionAdapter.OptionClickListener optionClickListener;
    private AppQuestion curAppQuestion;

    public int getMessageCount(){
        return messages != null ? messages.size() : 0;
    }

    public List<Message> getMessages() {
        if (messages == null){
            messages = new ArrayList<>();
        }
        return messages;
    }

    public void removeAskMessage(){
        if (messages == null){return;}
        // The iterator's own remove is used so entries can be dropped mid-loop without a
        // ConcurrentModificationException.
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()){
            Message message = (Message) iterator.next();
            if (message.getType() == MessageType.ASK){
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike removeAskMessage this does not notify the view; the caller must refresh it.
     */
    public void removeOptionMessages(){
        if (messages == null){return;}
        Iterator iterator = messages.iterator();
        while (iterator.hasNext()){
            Message message = (Message) iterator.next();
            if (message.getType() == MessageType.OPTION){
                iterator.remove();
            }
        }
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener){
        askClickListener = listener;
    }

    public void setOptionClickListener(OptionQuestionAdapter.OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public void setCurAppQuestion(AppQuestion curAppQuestion) {
        this.curAppQuestion =curAppQuestion;
    }

    public void setMessages(List<Message> messages){
        // The given list is kept as is, not copied, so later adds and removes here also change the
        // caller's list.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void addMessage(Message message){
        if (messages == null){
            messages = new ArrayList<>();
        }
        messages.add(message);
        notifyDataSetChanged();
    }

    public void addMessages(List<Message> messages){
        if (this.messages == null){
            // With no list yet, the passed list itself is adopted rather than copied.
            this.messages = messages;
        }else{
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void addHistoryMessages(List<Message> messages){
        if (this.messages == null){
            this.messages = messages;
            // This returns without notifyDataSetChanged, so after the first history load the
            // caller has to refresh the view.
            return;
        }

        // Index 0 inserts the whole batch before the current first message, which keeps older
        // history at the top.
        this.messages.addAll(0, messages);
        notifyDataSetChanged();
    }

    public long getOldestMsgId(){
        // Relies on the oldest message being first, as addHistoryMessages keeps it; 0 means there
        // is no message.
        if (messages == null || messages.size() == 0){
            return 0;
        }
        return messages.get(0).getMsgId();
    }

    public int getLastPosition(){
        // With an empty list this gives -1, but with no list at all it gives 0.
        return messages != null ? messages.size() - 1 : 0;
    }

    public long getMaxMsgId(){
        if (messages == null){
            return -1;
        }
        // Every message is scanned, so list order does not matter; ids 3, 9, 5 give 9, and an
        // empty list gives -1.
        long maxId = -1L;
        for (Message message : messages){
            if (message.getMsgId() > maxId){
                maxId = message.getMsgId();
            }
        }

        return maxId;
    }


    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        return MessageHolderHelper.getInstance().layoutResId(message);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The listeners and current question go in before resetWithData, because
        // MessageOptionHolder passes them to its option list inside that call.
        if (holder instanceof MessageOptionHolder){
            MessageOptionHolder optionHolder = (MessageOptionHolder) holder;
            optionHolder.setClickOptionListener(optionClickListener);
            optionHolder.setCurAppQuestion(curAppQuestion);
        } else if (holder instanceof MessageAskHolder) {
            MessageAskHolder askHolder = (MessageAskHolder)holder;
            askHolder.setAskListener(askClickListener);
        }
        ((MessageHolder) holder).resetWithData(messages.get(position));
        holder.itemView.setTag(position);
    }

    // The view type is the layout resource id; the holder class is looked up for it
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtil.inflate(parent, viewType, parent, false);
        Class cls = MessageHolderHelper.getInstance().holderClassForResId(viewType);
        try {
            // Each holder class needs a public constructor that takes one View; on any reflection
            // failure the error is logged and null is returned.
            Constructor constructor = cls.getConstructor(View.class);
            return (MessageHolder) constructor.newInstance(view);
        } catch (NoSuchMethodException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (IllegalAccessException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (InstantiationException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        } catch (InvocationTargetException e) {
            Log.e("construct error", "Constructor.newInstance 错误");
        }
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {

    }

    private Message hiddenOptions;
    private int hiddenOptionsIndex;

    /** Takes the option row out of the list, keeping it and its place for showQuestionOptions. */
    public void hideQuestionOptions() {
        List<Message> list = getMessages();
        // If there are several option rows, all are removed but only the last one and its index
        // are kept; if there are none, an earlier hidden row is left in place.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == MessageType.OPTION) {
                hiddenOptions = list.get(i);
                hiddenOptionsIndex = i;
            }
        }
        removeOptionMessages();
        notifyDataSetChanged();
    }

    /** Puts the hidden option row back in its place, showing the given question as picked. */
    public void showQuestionOptions(AppQuestion question) {
        setCurAppQuestion(question);
        if (hiddenOptions != null) {
            // The index is clamped to the list size: a row saved at index 5 goes back at index 3,
            // the end, if only 3 messages remain.
            getMessages().add(Math.min(hiddenOptionsIndex, getMessages().size()), hiddenOptions);
            hiddenOptions = null;
        }
        notifyDataSetChanged();
    }

    /** The id of the reply that the ask row rates (the row above it), or -1 with no ask row. */
    public long getAskMsgId() {
        List<Message> list = getMessages();
        // Starting at 1 ensures a row exists above the ask row, so an ask row at index 0 is
        // skipped; the first ask row found wins.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getType() == MessageType.ASK) {
                return list.get(i - 1).getMsgId();
            }
        }
        return -1;
    }
}
