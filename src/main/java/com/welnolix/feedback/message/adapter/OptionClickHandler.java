/*
 * Makes the same one-time pick as OptionCheckListener for a tap anywhere on the option row. It
 * does nothing once a question is selected; otherwise it stores the question, reports it to the
 * listener if set, and reduces the list to it. It then calls notifyDataSetChanged once more after
 * refreshSelection.
 */
package com.welnolix.feedback.message.adapter;

import android.view.View;

import com.welnolix.feedback.http.response.AppQuestion;

class OptionClickHandler implements View.OnClickListener {

    final OptionQuestionAdapter.OptionViewHolder holder;
    final AppQuestion question;

    OptionClickHandler(OptionQuestionAdapter.OptionViewHolder holder, AppQuestion question) {
        this.holder = holder;
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.selectedQuestion != null) return;
        holder.adapter.selectedQuestion = question;
        if (holder.adapter.clickListener != null) {
            holder.adapter.clickListener.onOptionSelected(question);
        }
        holder.adapter.refreshSelection();
        holder.adapter.notifyDataSetChanged();
    }
}
