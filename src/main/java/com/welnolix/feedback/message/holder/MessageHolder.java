/*
 * Base for every message row: it keeps the bound message for subclasses and hides the time label
 * on each bind.
 */
package com.welnolix.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.Message;

public abstract class MessageHolder extends RecyclerView.ViewHolder {

    private TextView timeLabel;
    protected Message message;

    public MessageHolder(@NonNull View itemView) {
        super(itemView);
        timeLabel = itemView.findViewById(R.id.time_label);
    }

    public void resetWithData(Message message){
        this.message = message;
        // findViewById gives null for layouts that have no time_label view, so this check lets
        // those layouts share this base.
        if (timeLabel != null){
            timeLabel.setVisibility(View.GONE);
        }
    }
}
