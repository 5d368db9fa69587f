/*
 * Row with yes and no buttons that reports the answer to an AskClickListener, true for yes and
 * false for no.
 */
package com.welnolix.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.Message;

public class MessageAskHolder extends MessageHolder{
    private TextView yesBtn;
    private TextView noBtn;
    private AskClickListener askClickListener;

    public MessageAskHolder(View itemView) {
        super(itemView);
        yesBtn = itemView.findViewById(R.id.tv_yes);
        noBtn = itemView.findViewById(R.id.tv_no);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);
        // The listener field is read at click time, so a listener set after binding is still used;
        // with no listener, clicks do nothing.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askClickListener != null){
                    askClickListener.onClick(true);
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askClickListener != null){
                    askClickListener.onClick(false);
                }
            }
        });
    }

    public void setAskListener(AskClickListener listener){
        askClickListener = listener;
    }

    public interface AskClickListener{
        void onClick(boolean yes);
    }
}
