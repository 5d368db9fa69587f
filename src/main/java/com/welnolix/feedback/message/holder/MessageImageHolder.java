/*
 * Row for an image message; binding does only the base work of storing the message and hiding the
 * time label.
 */
package com.welnolix.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.view.BubbleMaskFrame;

public class MessageImageHolder extends MessageHolder{
    private ImageView contentImageView;
    private BubbleMaskFrame maskFrame;

    private String url;
    private String bigUrl;
    private double ratio;

    public MessageImageHolder(View itemView) {
        super(itemView);
        contentImageView = itemView.findViewById(R.id.chat_item_image);
        maskFrame = itemView.findViewById(R.id.chat_item_bubble_frame);

        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setMaskSize() {
        // setScale runs first so that bubbleWidth and bubbleHeight reflect ratio before the image
        // view is given those sizes.
        maskFrame.setScale(ratio);
        ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
        params.width = maskFrame.bubbleWidth;
        params.height = maskFrame.bubbleHeight;
        contentImageView.setLayoutParams(params);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);
    }
}
