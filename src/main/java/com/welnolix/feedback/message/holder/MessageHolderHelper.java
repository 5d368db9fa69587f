/*
 * Maps a message to a row layout, and a layout back to its view holder class. The two methods must
 * stay in step, because the holder is chosen from the layout id alone. Option and ask rows have
 * one layout each. Image and text rows use a right-hand layout for the user's own messages and a
 * left-hand one otherwise.
 */
package com.welnolix.feedback.message.holder;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.message.Message;

/** Picks a message's row layout (the user's on the right) and the holder class for a layout. */
public class MessageHolderHelper {
    private static final MessageHolderHelper INSTANCE = new MessageHolderHelper();

    public static MessageHolderHelper getInstance() {
        return INSTANCE;
    }

    public int layoutResId(Message message) {
        switch (message.getType()) {
            case OPTION:
                return R.layout.item_msg_option;
            case ASK:
                return R.layout.item_msg_ask;
            case IMAGE:
                return message.isUserMessage() ? R.layout.item_msg_image_right : R.layout.item_msg_image_left;
            default:
                return message.isUserMessage() ? R.layout.item_msg_text_right : R.layout.item_msg_text_left;
        }
    }

    public Class holderClassForResId(int layoutResId) {
        if (layoutResId == R.layout.item_msg_option) {
            return MessageOptionHolder.class;
        }
        if (layoutResId == R.layout.item_msg_ask) {
            return MessageAskHolder.class;
        }
        if (layoutResId == R.layout.item_msg_image_left || layoutResId == R.layout.item_msg_image_right) {
            return MessageImageHolder.class;
        }
        // Any other layout, including both text layouts, falls back to the text holder.
        return MessageTextHolder.class;
    }
}
