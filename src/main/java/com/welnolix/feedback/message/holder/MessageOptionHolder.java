/*
 * Row that shows a message's questions in a nested list backed by its own OptionQuestionAdapter.
 * The setters store the current question and click listener, which are passed to that adapter only
 * when resetWithData runs. They must therefore be set before binding, as MessageAdapter does.
 */
package com.welnolix.feedback.message.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.http.response.AppQuestion;
import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.message.adapter.OptionQuestionAdapter;

public class MessageOptionHolder extends MessageHolder{
    private RecyclerView optionsRv;
    private OptionQuestionAdapter adapter;
    private AppQuestion curAppQuestion;
    private OptionQuestionAdapter.OptionClickListener listener;

    public MessageOptionHolder(@NonNull View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        optionsRv = itemView.findViewById(R.id.rv_options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        optionsRv.setLayoutManager(layoutManager);
        // Created once per holder and reused with new data on each bind.
        adapter = new OptionQuestionAdapter();
        optionsRv.setAdapter(adapter);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);
        // Uses the message field set by the super call, so that call has to come first; a picked
        // question collapses the list to that question.
        adapter.setData(message.getQuestions(), curAppQuestion);
        adapter.setClickListener(listener);
    }

    public void setClickOptionListener(OptionQuestionAdapter.OptionClickListener listener) {
        this.listener = listener;
    }

    public void setCurAppQuestion(AppQuestion appQuestion) {
        this.curAppQuestion = appQuestion;
    }
}
