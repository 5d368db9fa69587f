package com.welnolix.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.activity.SettingActivity;
import com.welnolix.feedback.message.Message;
import com.welnolix.feedback.message.MessageManager;
import com.welnolix.feedback.message.MessageType;
import com.welnolix.feedback.message.QuestionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedback.FeedbackService;

/** The feedback chat, opened from Settings, against the feedback service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private static final String APP = "SERVICE_APP_ID";
    private static final String WELCOME = "Hi! What can we help you with? Pick a question below.";
    private static final String QUESTION = "How do I erase part of the background?";
    private static final String QUESTION_REPLY = "Open the eraser and drag over what you want to remove.";

    private FeedbackService service;
    private ActivityController<FeedbackActivity> controller;

    @Before
    public void setUp() throws Exception {
        // start() returns the service's URL; point stores it where MessageManager reads it, so the
        // activity talks to this service.
        service = new FeedbackService(new File("stubs/server/feedback/feedback_data.json"));
        point(service.start());
    }

    @After
    public void tearDown() {
        // Null when storedStateAfterClose has already closed the chat.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.stop();
    }

    @Test
    public void opensWithHistoryAndAutoReplyWithQuestionOptions() throws Exception {
        seed(2);
        FeedbackActivity activity = openWithOptions();

        // Stored history comes first; the welcome and the options row are added after it.
        assertEquals(Arrays.asList("message 1", "message 2", WELCOME, "[options]"), rows(activity));
        assertEquals(Arrays.asList(QUESTION, "Where are my saved photos?"), options(activity));
        // The input bar waits until a question is picked.
        assertEquals(View.INVISIBLE, activity.inputBar.getVisibility());
    }

    @Test
    public void pickingAnOptionSendsTheQuestion() throws Exception {
        FeedbackActivity activity = openAndPick();

        assertEquals(Arrays.asList(WELCOME, "[options]", QUESTION, QUESTION_REPLY, "[ask]"), rows(activity));
        // After a pick, only the chosen question is left in the options row.
        assertEquals(Arrays.asList(QUESTION), options(activity));
        // The picked row stays shown as checked and cannot be picked again.
        CheckBox picked = optionList(activity).getChildAt(0).findViewById(R.id.cb_select);
        assertTrue(picked.isChecked());
        assertFalse(picked.isEnabled());
        List<ObjectNode> stored = service.conversation(APP);
        assertEquals(Arrays.asList(WELCOME, QUESTION, QUESTION_REPLY), texts(stored));
        assertTrue(stored.get(1).get("userMessage").asBoolean());
        // The stored question is flagged as a user message and carries qid 1.
        assertEquals(1, stored.get(1).get("qid").asLong());
    }

    @Test
    public void sendingTextShowsItAndTheServiceStoresIt() throws Exception {
        FeedbackActivity activity = openAndPick();
        activity.inputField.setText("  The edge looks rough  ");
        activity.findViewById(R.id.btn_send_msg).performClick();

        // The field clears at once, and the text is sent with its surrounding spaces trimmed.
        assertEquals("", activity.inputField.getText().toString());
        String thanks = "Thanks, we got your message and will answer by email soon.";
        waitFor(() -> rows(activity).contains(thanks));
        assertEquals(Arrays.asList("The edge looks rough", thanks),
                rows(activity).subList(rows(activity).size() - 2, rows(activity).size()));
        List<ObjectNode> stored = service.conversation(APP);
        // Entries 3 and 4 follow the welcome, the question and its reply. The qid is still the
        // picked question's.
        assertEquals(Arrays.asList("The edge looks rough", thanks), texts(stored).subList(3, 5));
        assertEquals(1, stored.get(3).get("qid").asLong());
    }

    @Test
    public void yesMarksTheQuestionSolvedHereAndAtTheService() throws Exception {
        FeedbackActivity activity = openAndPick();
        // Entry 2 is the reply to the picked question; answering yes marks that message id solved.
        long replyId = service.conversation(APP).get(2).get("msgId").asLong();
        askRow(activity).findViewById(R.id.tv_yes).performClick();

        waitFor(() -> activity.inputBar.getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(replyId), service.solved(APP));
        waitFor(() -> texts(service.conversation(APP)).contains("Yes, it is resolved"));
        assertFalse(rows(activity).contains("[ask]"));
        assertEquals(QuestionState.STATE_YES, storedStateAfterClose());
    }

    @Test
    public void noMarksTheQuestionUnsolvedAndTellsTheService() throws Exception {
        FeedbackActivity activity = openAndPick();
        askRow(activity).findViewById(R.id.tv_no).performClick();

        waitFor(() -> rows(activity).contains("No, it is not resolved"));
        assertEquals("No, it is not resolved", texts(service.conversation(APP)).get(3));
        assertTrue(service.solved(APP).isEmpty());
        assertFalse(rows(activity).contains("[ask]"));
        assertEquals(View.VISIBLE, activity.inputBar.getVisibility());
        assertEquals(QuestionState.STATE_NO, storedStateAfterClose());
    }

    @Test
    public void pullToRefreshLoadsTheOlderPage() throws Exception {
        // With PAGE + 2 messages, the first page shows message 3 to message PAGE + 2, and messages
        // 1 and 2 arrive only on refresh.
        seed(FeedbackService.PAGE + 2);
        FeedbackActivity activity = openWithOptions();
        assertEquals("message 3", rows(activity).get(0));

        // The listener is called directly rather than through a swipe. setRefreshing(true) is set
        // first so that waiting for it to turn false means the load has ended.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.refreshLayout, "mListener");
        activity.refreshLayout.setRefreshing(true);
        pull.onRefresh();

        waitFor(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(Arrays.asList("message 1", "message 2", "message 3"), rows(activity).subList(0, 3));
        // PAGE + 2 messages, plus the welcome and the options row.
        assertEquals(FeedbackService.PAGE + 4, rows(activity).size());
        assertFalse(activity.loadingMore);
    }

    @Test
    public void serviceDownShowsTheNetworkTip() throws Exception {
        // An address the test expects every request to fail against.
        point("http://127.0.0.1:1/");
        FeedbackActivity activity = open();

        waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.messageAdapter.getItemCount());
    }

    @Test
    public void historySurvivesARestartThroughTheLocalStore() throws Exception {
        seed(2);
        openWithOptions();
        controller.pause().stop().destroy();
        // With the service unreachable, any rows shown can only come from the local store.
        point("http://127.0.0.1:1/");

        FeedbackActivity activity = open();
        waitFor(() -> activity.messageAdapter.getItemCount() > 0);
        assertEquals(Arrays.asList("message 1", "message 2"), rows(activity));
    }

    private static void point(String url) {
        // commit writes the URL synchronously, before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(MessageManager.PREFS, Context.MODE_PRIVATE)
                .edit().putString(MessageManager.KEY_URL, url).commit();
    }

    /** Stores user messages "message 1".."message n" at the service. */
    private void seed(int count) {
        for (int i = 1; i <= count; i++) {
            ObjectNode message = new ObjectMapper().createObjectNode();
            message.put("type", "TEXT").put("msgContent", "message " + i).put("userMessage", true);
            service.store(APP, message);
        }
    }

    /** Opens the chat as the user does: Settings, then the feedback tab. */
    private FeedbackActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tabFeedback).performClick();
        // Going through Settings also checks that the feedback tab starts this activity.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        return controller.get();
    }

    private FeedbackActivity openWithOptions() throws InterruptedException {
        FeedbackActivity activity = open();
        waitFor(() -> rows(activity).contains("[options]") && !options(activity).isEmpty());
        return activity;
    }

    /** Picks the first question and waits for its reply and the yes/no row. */
    private FeedbackActivity openAndPick() throws InterruptedException {
        FeedbackActivity activity = openWithOptions();
        RecyclerView list = optionList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> rows(activity).contains("[ask]") && activity.inputBar.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<String> rows(FeedbackActivity activity) {
        List<String> rows = new ArrayList<>();
        for (Message message : activity.messageAdapter.getMessages()) {
            MessageType type = message.getType();
            // Option and ask rows have no text of their own, so markers stand in for them in the
            // row list.
            rows.add(type == MessageType.OPTION ? "[options]" : type == MessageType.ASK ? "[ask]" : message.getContent());
        }
        return rows;
    }

    private static List<String> texts(List<ObjectNode> messages) {
        List<String> texts = new ArrayList<>();
        for (ObjectNode message : messages) {
            texts.add(message.get("msgContent").asText());
        }
        return texts;
    }

    private static View row(FeedbackActivity activity, String name) {
        int position = rows(activity).indexOf(name);
        // Only rows on screen get bound views, so the list is scrolled there and settled first.
        // The holder can still be null.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static RecyclerView optionList(FeedbackActivity activity) {
        View row = row(activity, "[options]");
        return row == null ? null : row.findViewById(R.id.rv_options);
    }

    private static List<String> options(FeedbackActivity activity) {
        List<String> options = new ArrayList<>();
        RecyclerView list = optionList(activity);
        // Gives an empty list while the options row is not bound.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            options.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return options;
    }

    private static View askRow(FeedbackActivity activity) {
        return row(activity, "[ask]");
    }

    /** Closes the chat; the talk then stores its question state. */
    private int storedStateAfterClose() throws InterruptedException {
        controller.pause().stop().destroy();
        controller = null;
        // The state is stored in the background after destroy, so it has to be waited for.
        waitFor(() -> DataSupport.findLast(QuestionState.class) != null);
        return DataSupport.findLast(QuestionState.class).getState();
    }

    /**
     * The main looper is drained on every pass, because replies reach the screen through it. The
     * wait fails after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
