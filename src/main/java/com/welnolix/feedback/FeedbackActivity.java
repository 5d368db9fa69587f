/*
 * Runs the feedback chat screen. onCreate binds the views and attaches small listener classes that
 * each keep a reference to this activity. It also registers a TalkEventListener on the TalkManager
 * singleton before starting it and requesting the first page. Those listeners read and write the
 * package-private fields here, such as messageAdapter, inputBar, loadingMore and pendingReload, so
 * these fields are state shared between the screen and its callbacks. isClosed lets callbacks skip
 * work once the screen is going away. The static helpers hide the keyboard, insert the ask row and
 * post the network error toast.
 */
package com.welnolix.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnolix.background.remover.R;
import com.welnolix.feedback.keyboard.KeyboardVisibilityWatcher;
import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.message.TalkManager;
import com.welnolix.feedback.message.adapter.MessageAdapter;

import java.util.List;

public class FeedbackActivity extends Activity {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    EditText inputField;
    private View sendButton;
    RelativeLayout inputBar;
    /**
     * Starts true, so isClosed reports closed until onCreate runs. onDestroy sets it back to true.
     */
    private boolean destroyed = true;
    /**
     * Set when onPause sees the activity finishing, so onDestroy does not stop TalkManager a
     * second time.
     */
    private boolean exiting = false;

    /**
     * Created once by NetworkErrorToast and reused for every later error.
     */
    Toast networkToast;

    MessageAdapter messageAdapter;

    /**
     * Set by RefreshListener when a pull starts and cleared in onHistoryPage.
     */
    boolean loadingMore;
    /**
     * Once set, the newest history page (id 0) no longer replaces the list (onHistoryPage).
     */
    boolean pendingReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        destroyed = false;
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);
        inputField = findViewById(R.id.text_input_view);
        sendButton = findViewById(R.id.btn_send_msg);
        inputBar = findViewById(R.id.input_bar);

        sendButton.setOnClickListener(new SendClickListener(this));

        findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));

        new KeyboardVisibilityWatcher(getWindow().getDecorView(), new KeyboardCallback(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        refreshLayout.setColorSchemeColors(Color.BLACK, Color.GRAY);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        messageAdapter.setOptionClickListener(new OptionSelectListener(this));
        messageAdapter.setAskClickListener(new ResolveClickListener(this));

        TalkManager.getInstance().setTalkListener(new TalkEventListener(this));
        TalkManager.getInstance().start();
        // Zero as the oldest id asks for the newest page; onHistoryPage then replaces the list
        // instead of prepending.
        TalkManager.getInstance().loadMessages(0);
        TalkManager.getInstance().loadInitialMessages();
    }


    public boolean isClosed() {
        return destroyed || isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // When the activity is finishing, onPause has already stopped TalkManager and set exiting.
        // Otherwise the stop happens here.
        if (!exiting) {
            TalkManager.getInstance().stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            exiting = true;
            TalkManager.getInstance().stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Hides the keyboard through the given view's window token. The flag 0 asks for no extra hide
     * behaviour.
     */
    static void hideKeyboard(FeedbackActivity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Inserts an ask message after the last reply that has not been evaluated yet
    static void addAskMessage(FeedbackActivity activity, List<Message> list) {
        // The list must be mutable. insertPos ends at the last message that is not an auto reply,
        // a user message, a bout end or already evaluated. For example, [user, reply 7
        // unevaluated, user] gives 1, so the ask row goes to index 2. Nothing is added when the
        // list is null or has no such message.
        if (list != null) {
            int insertPos = -1;
            for (int i = 0; i < list.size(); i++) {
                Message msg = list.get(i);
                if (msg.isAutoReply()
                        || msg.isUserMessage()
                        || msg.isTalkBoutEnd()
                        || TalkManager.getInstance().isEvaluated(msg.getMsgId())) {
                    continue;
                }
                insertPos = i;
            }

            if (insertPos != -1) {
                Message msg = Message.createAskMessage();
                list.add(insertPos + 1, msg);
            }
        }
    }


    /**
     * The toast work goes through runOnUiThread, so this can be called from any thread.
     */
    static void showNetworkError(FeedbackActivity activity) {
        activity.runOnUiThread(new NetworkErrorToast(activity));
    }
}
