/*
 * Lists answer questions as rows with a checkbox and lets the user pick one of them. setData
 * supplies the list and any question already chosen. Each bound row gets an OptionCheckListener
 * and an OptionClickHandler, which write the pick straight into this adapter's package-visible
 * fields. After a pick, refreshSelection shrinks the list to that one question, and bind shows it
 * checked and disabled.
 */
package com.welnolix.feedback.message.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.http.response.AppQuestion;

import java.util.List;

import app.util.StringBuilderUtil;

public class OptionQuestionAdapter extends RecyclerView.Adapter {

    OptionClickListener clickListener;
    /**
     * Null means nothing is picked yet; once set, both option listeners ignore further input.
     */
    AppQuestion selectedQuestion = null;
    private List<AppQuestion> questions;

    public void setClickListener(OptionClickListener listener){
        clickListener = listener;
    }

    // Once a question is selected, only that question stays in the list
    final void refreshSelection(){
        if (questions != null && selectedQuestion != null){
            // This clears the very list handed to setData, not a copy; picking the second of three
            // questions leaves just that one.
            questions.clear();
            questions.add(selectedQuestion);
            notifyDataSetChanged();
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return questions != null ? questions.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OptionViewHolder) holder).bind(questions.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringBuilderUtil.inflate(parent, R.layout.item_option_question, parent, false);
        return new OptionViewHolder(view);
    }

    public void setData(List<AppQuestion> questions, AppQuestion selected) {
        // A null list is ignored, leaving the old list and pick in place.
        if (questions == null){return;}
        this.questions = questions;
        this.selectedQuestion = selected;
        refreshSelection();
    }

    public interface OptionClickListener {
        void onOptionSelected(AppQuestion appQuestion);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        // enclosing adapter, used by the option listeners
        final OptionQuestionAdapter adapter = OptionQuestionAdapter.this;
        private TextView contentView;
        private CheckBox selectBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            selectBox = itemView.findViewById(R.id.cb_select);
        }

        public void bind(AppQuestion appQuestion) {
            // The listener is removed first so that setChecked on a recycled row does not fire the
            // old OptionCheckListener and record a pick.
            selectBox.setOnCheckedChangeListener(null);
            if (selectedQuestion != null && selectedQuestion.qid == appQuestion.qid){
                selectBox.setChecked(true);
                selectBox.setEnabled(false);
            }else{
                selectBox.setChecked(false);
                selectBox.setEnabled(true);
            }
            contentView.setText(appQuestion.getContent());
            selectBox.setOnCheckedChangeListener(new OptionCheckListener(this, appQuestion));
            itemView.setOnClickListener(new OptionClickHandler(this, appQuestion));
        }
    }
}
