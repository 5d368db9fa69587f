/*
 * Row for a text message that shows the content and, for messages the user did not send, offers to
 * copy an email address found in it. findEmail pulls the first matching address out of the text. A
 * tap on the copy row puts that address on the clipboard and shows a short toast.
 */
package com.welnolix.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextHolder extends MessageHolder{
    private RelativeLayout contentRl;
    private TextView contentTv;
    private LinearLayout copyEmailLl;

    public MessageTextHolder(View itemView) {
        super(itemView);
        contentRl = itemView.findViewById(R.id.chat_item_layout_content);
        contentTv = itemView.findViewById(R.id.chat_item_content_text);
        copyEmailLl = itemView.findViewById(R.id.ll_copy);
    }

    public static String findEmail(String text) {
        if (text == null) {
            return null;
        }
        String patternStr = "\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);
        contentTv.setText(data.getContent());

        final String email = findEmail(data.getContent());

        // The copy row shows only when an address was found and the message is not the user's own;
        // otherwise it is hidden, which also resets recycled rows.
        if (!TextUtils.isEmpty(email) && !message.isUserMessage()){
            copyEmailLl.setVisibility(View.VISIBLE);
        }else{
            copyEmailLl.setVisibility(View.GONE);
        }

        copyEmailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", email);
                cm.setPrimaryClip(clip);

                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.copy_tip), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
