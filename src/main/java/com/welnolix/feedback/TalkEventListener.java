/*
 * Turns TalkManager events into screen updates for FeedbackActivity. Every callback first returns
 * if the activity is closed. Each callback that touches views posts its work with runOnUiThread,
 * since the calling thread is not assumed. All three failure events end in the shared network
 * error toast. Before the adapter gets a new list, ask rows are recomputed with addAskMessage.
 * onHistoryPage and onAutoRepliesLoaded share pendingReload and loadingMore with the activity and
 * RefreshListener.
 */
package com.welnolix.feedback;

import android.view.View;

import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.message.TalkManager;

import java.util.Iterator;
import java.util.List;

class TalkEventListener implements TalkManager.TalkListener {
    final FeedbackActivity activity;

    TalkEventListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onMessagesAdded(final List<Message> newList) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Existing ask rows are removed first, so the recomputed one is not repeated once
                // the new messages are appended.
                List<Message> messages = activity.messageAdapter.getMessages();
                if (messages != null) {
                    for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext(); ) {
                        Message message = iterator.next();
                        if (message.isAskType()) {
                            iterator.remove();
                        }
                    }
                }
                messages.addAll(newList);
                FeedbackActivity.addAskMessage(activity, messages);
                activity.messageAdapter.setMessages(messages);
                activity.recyclerView.scrollToPosition(activity.messageAdapter.getLastPosition());
            }
        });
    }

    @Override
    public void onMessageSent(final Message msg) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.messageAdapter.addMessage(msg);
                activity.recyclerView.scrollToPosition(activity.messageAdapter.getLastPosition());
                TalkManager.getInstance().markRead();
            }
        });
    }

    @Override
    public void onHistoryLoaded(final List<Message> newList) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an empty adapter is filled, so this history never overwrites messages
                // already shown. For example, an adapter already holding one message is left as it
                // is.
                if (activity.messageAdapter != null && activity.messageAdapter.getItemCount() <= 0) {
                    activity.messageAdapter.addMessages(newList);
                    final int messageCount = activity.messageAdapter.getMessageCount();
                    if (messageCount > 1) {
                        activity.recyclerView.scrollToPosition(activity.messageAdapter.getLastPosition());
                    }

                    // The input bar opens only when no saved question is waiting. While a question
                    // is pending, the bar keeps its current visibility.
                    if (!TalkManager.getInstance().isQuestionPending()) {
                        activity.inputBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onResolved() {
        if (activity.isClosed()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE hides the bar but keeps its space in the layout.
                activity.inputBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAutoRepliesLoaded() {
        if (activity.isClosed()) {
            return;
        }

        // Sends the saved question and sets pendingReload so that the newest history page no
        // longer replaces the list.
        if (TalkManager.getInstance().isQuestionPending()) {
            activity.pendingReload = true;
            TalkManager.getInstance().sendPendingQuestion();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.inputBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onHistoryFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onAutoRepliesFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onHistoryPage(final long lastMsgId, final List<Message> messages) {
        if (activity.isClosed()) {
            return;
        }
        // While a new bout's question is shown, the newest page (id 0) would replace the list and
        // drop it, so only older pages are taken then.
        final boolean keepList = activity.pendingReload && lastMsgId == 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner and loadingMore are reset before the early return, so an empty or
                // dropped page still ends the pull and lets the next one start.
                activity.refreshLayout.setRefreshing(false);
                activity.loadingMore = false;
                if (messages == null || messages.size() == 0 || keepList) {
                    return;
                }

                FeedbackActivity.addAskMessage(activity, messages);

                // Id 0 marks the newest page, which replaces the list. Any other id marks an older
                // page, which goes through addHistoryMessages.
                if (lastMsgId == 0) {
                    activity.messageAdapter.setMessages(messages);
                } else {
                    activity.messageAdapter.addHistoryMessages(messages);
                }
                int totalSize = activity.messageAdapter.getMessageCount();
                // With one message or none there is nothing to scroll past.
                if (totalSize > 1) {
                    activity.recyclerView.scrollToPosition(activity.messageAdapter.getLastPosition());
                }
            }
        });
    }
}
