/*
 * Handles a checkbox change on one option row by making that row's question the adapter's single
 * pick. The first change wins: once selectedQuestion is set, later changes do nothing. Otherwise
 * the question is stored, reported to the click listener if there is one, and refreshSelection
 * cuts the list down to it.
 */
package com.welnolix.feedback.message.adapter;

import android.widget.CompoundButton;

import com.welnolix.feedback.http.response.AppQuestion;

class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {

    final OptionQuestionAdapter.OptionViewHolder holder;
    final AppQuestion question;

    OptionCheckListener(OptionQuestionAdapter.OptionViewHolder holder, AppQuestion question) {
        this.holder = holder;
        this.question = question;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (holder.adapter.selectedQuestion != null) return;
        holder.adapter.selectedQuestion = question;
        if (holder.adapter.clickListener != null) {
            holder.adapter.clickListener.onOptionSelected(question);
        }
        holder.adapter.refreshSelection();
    }
}
