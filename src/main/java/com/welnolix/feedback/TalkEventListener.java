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
    public void onSendFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onMessagesRefreshed(final List<Message> newList) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Old ask messages are removed first so addAskMessage leaves just one in the list.
                List<Message> messages = activity.messageAdapter.getMessages();
                if (messages != null) {
                    for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext(); ) {
                        Message message = iterator.next();
                        if (message.isAskType()) {
                            iterator.remove();
                        }
                    }
                }
                // If messages is null this line throws.
                messages.addAll(newList);
                FeedbackActivity.addAskMessage(activity, messages);
                activity.messageAdapter.setMessages(messages);
                activity.recyclerView.y0(activity.messageAdapter.getLastPosition());
            }
        });
    }

    @Override
    public void onMessageReceived(final Message msg) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.messageAdapter.addMessage(msg);
                activity.recyclerView.y0(activity.messageAdapter.getLastPosition());
                TalkManager.getInstance().markRead();
            }
        });
    }

    @Override
    public void onInitialMessages(final List<Message> newList) {
        if (activity.isClosed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applied only while the adapter is empty, so loaded history is not overwritten by
                // the initial batch.
                if (activity.messageAdapter != null && activity.messageAdapter.b() <= 0) {
                    activity.messageAdapter.addMessages(newList);
                    final int digitalMessageSize = activity.messageAdapter.getMessageCount();
                    if (digitalMessageSize > 1) {
                        activity.recyclerView.y0(activity.messageAdapter.getLastPosition());
                    }

                    // A pending question keeps input hidden until it is answered.
                    if (!TalkManager.getInstance().isQuestionPending()) {
                        activity.inputBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onHideInput() {
        if (activity.isClosed()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.inputBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onShowInput() {
        if (activity.isClosed()) {
            return;
        }

        // Sends the saved question and sets pendingReload so that later history results are
        // ignored.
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
    public void onLoadFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onRequestFailed() {
        if (activity.isClosed()) {
            return;
        }
        FeedbackActivity.showNetworkError(activity);
    }

    @Override
    public void onHistoryLoaded(final long lastMsgId, final List<Message> messages) {
        if (activity.isClosed() || activity.pendingReload) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh spinner and clears loadingMore even when nothing came back.
                activity.refreshLayout.l(false);
                activity.loadingMore = false;
                if (messages == null || messages.size() == 0) {
                    return;
                }

                FeedbackActivity.addAskMessage(activity, messages);

                // Zero means the first page, which replaces the list; other ids prepend older
                // messages.
                if (lastMsgId == 0) {
                    activity.messageAdapter.setMessages(messages);
                } else {
                    activity.messageAdapter.addHistoryMessages(messages);
                }
                int totalSize = activity.messageAdapter.getMessageCount();
                // Only scrolls when there is more than one message to show.
                if (totalSize > 1) {
                    activity.recyclerView.y0(activity.messageAdapter.getLastPosition());
                }
            }
        });
    }
}
