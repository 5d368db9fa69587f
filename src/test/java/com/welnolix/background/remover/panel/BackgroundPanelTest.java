/*
 * Hosts a BackgroundPanel in a plain activity over a one-cutout project. Its listener turns each
 * picked colour or image into a ReplaceBgOp, runs it on the hub and keeps it in `ops`, so tests
 * can inspect or undo it. A CdnServer started once per class serves the thumbnails and images.
 * Each setUp waits for the start preload, reads the animation clock, then builds the views and
 * shows the board's current background. The tests tap a preset colour, enter hex codes in the
 * picker dialog, and download an image from the CdnServer that then becomes the board's
 * background.
 */
package com.welnolix.background.remover.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestProjects;
import com.welnolix.background.remover.TestWaits;
import com.welnolix.background.remover.adapter.BlendColorAdapter;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.material.ReplaceBgOp;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.sources.BgResSource;
import com.welnolix.background.remover.widget.FloatTip;

import org.junit.After;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.CdnServer;

/** The background panel's colours, colour picker and CDN images, joined to the board as EditActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPanelTest {
    private static CdnServer cdn;
    private Activity activity;
    private DrawBoard board;
    private OperatorHub hub;
    /**
     * Ops in the order they ran; the tests undo the last one.
     */
    private final List<ReplaceBgOp> ops = new ArrayList<>();

    @BeforeClass
    public static void startCdn() throws Exception {
        cdn = TestWaits.startCdn();
    }

    @AfterClass
    public static void stopCdn() {
        TestWaits.stopCdn(cdn);
        // Removes the image the download test fetched, so the next run has to download it again.
        new File(new BgResSource("bg_1").getLocalPath()).delete();
    }

    @Before
    public void setUp() throws InterruptedException {
        TestWaits.untilStartPreloaded();
        // The animation clock is kept per thread across tests, and the test clock starts again:
        // read it once outside a frame, or scrolls would stand still at an earlier test's time.
        AnimationUtils.currentAnimationTimeMillis();
        Project project = TestProjects.oneCutout();
        board = project.boards.get(0);
        hub = TestProjects.quietHub(project);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout panelArea = new FrameLayout(activity);
        // The panel area is as wide as the window and as tall as its content.
        root.addView(panelArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        BackgroundPanel panel = new BackgroundPanel(activity, panelArea);
        // EditActivity.getBgPanel's listener
        panel.setListener(new BackgroundPanel.BackgroundPanelListener() {
            @Override
            public void onBgSelected(BgResSource item) {
                // The picked image becomes a MediaInfo over its downloaded local path and name,
                // and the current canReplace is passed in so undo can restore it.
                run(new ReplaceBgOp(board.boardId, board.canvasBg, board.canvasBg.canReplace,
                        new MediaInfo(item.getLocalPath(), 0, 2, item.getName())));
            }

            @Override
            public void onModeChanged(boolean pickMode, IntCallback resultCallback) {
            }

            @Override
            public void onColorSelected(int color, boolean b) {
                run(new ReplaceBgOp(board.boardId, board.canvasBg, board.canvasBg.canReplace, color, false));
            }
        });
        panel.showBackground(board.canvasBg);
    }

    @After
    public void tearDown() {
        // Removes any FloatTip the panel attached to this activity, so it does not carry into the
        // next test.
        FloatTip.detachFrom(activity);
    }

    private void run(ReplaceBgOp op) {
        // The op is run first and only then recorded, so `ops` holds only ops that have run.
        op.exec(hub);
        ops.add(op);
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolls the cell on screen and lets the scroll settle for a second; otherwise the view
        // holder lookup below would return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestWaits.allowClick();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets any work posted by the click run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BlendColorAdapter colours() throws InterruptedException {
        TestWaits.until("the colours", () -> activity.findViewById(R.id.rvColors) != null
                && ((RecyclerView) activity.findViewById(R.id.rvColors)).getAdapter().getItemCount() > 3);
        return (BlendColorAdapter) ((RecyclerView) activity.findViewById(R.id.rvColors)).getAdapter();
    }

    private static int indexOf(BlendColorAdapter adapter, int color) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only type 0 entries are plain colours; the transparent entry, which is selected at
            // start, has type 1.
            if (adapter.getItem(i).getColorType() == 0 && adapter.getItem(i).getColor() == color) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPresetColourBecomesTheBackgroundAndUndoRestoresIt() throws Exception {
        BlendColorAdapter adapter = colours();
        // The transparent background is the one selected; the presets come first.
        assertEquals(1, adapter.getSelectedItem().getColorType());
        int red = 0xFFF44336;
        int position = indexOf(adapter, red);
        // Red sits at index 5 of the list.
        assertEquals(5, position);

        tap(activity.findViewById(R.id.rvColors), position);
        assertEquals(CanvasBg.BgType.PURE_COLOR, board.canvasBg.type);
        assertEquals(red, board.canvasBg.pureColor);
        assertEquals(position, adapter.getSelectedPosition());

        ops.get(ops.size() - 1).undo(hub);
        // Undo brings back 0, the transparent background.
        assertEquals(0, board.canvasBg.pureColor);
    }

    @Test
    public void thePickersHexInputSetsTheColourAndABadCodeIsRejected() throws Exception {
        BlendColorAdapter adapter = colours();
        // Tapping entry 0 opens the picker, with its hex field starting at white.
        tap(activity.findViewById(R.id.rvColors), 0);
        TextView hex = activity.findViewById(R.id.tvColorStr);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("#ffffff", hex.getText().toString());

        hex.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.etCode);
        // "g" is not a hex digit, so this code has to be refused.
        code.setText("#12g");
        dialog.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When the code is refused, the dialog stays open, an error text is shown, and no op has
        // run.
        assertTrue(dialog.isShowing());
        assertTrue(TestWaits.hasText(activity.getWindow().getDecorView(), activity.getString(R.string.Not_a_valid_code)));
        assertTrue(ops.isEmpty());

        // The short form doubles each digit: 3, 6, c become 33, 66, cc, giving #3366cc, which is
        // 0xFF3366CC when opaque.
        code.setText("#36c");
        dialog.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertEquals("#3366cc", hex.getText().toString());
        // The picker previews the colour on the board before it is saved.
        assertEquals(0xFF3366CC, board.canvasBg.pureColor);

        activity.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done closes the picker: the hex field is gone, and the colour stays on the board.
        assertNull(activity.findViewById(R.id.tvColorStr));
        assertEquals(0xFF3366CC, board.canvasBg.pureColor);
        // The new colour takes the custom slot after the presets, selected.
        assertEquals(3, adapter.getSelectedPosition());
        assertEquals(0xFF3366CC, adapter.getSelectedItem().getColor());
    }

    @Test
    public void anImageDownloadsFromTheCdnAndBecomesTheBackground() throws Exception {
        BgResSource bg1 = new BgResSource("bg_1");
        // Deletes any copy of the image so the tap has to download it.
        new File(bg1.getLocalPath()).delete();
        RecyclerView tabs = activity.findViewById(R.id.rvTab);
        // Three tab groups; tab 1 opens the page of images.
        TestWaits.until("the groups", () -> tabs.getAdapter().getItemCount() == 3);
        tap(tabs, 1);
        TestWaits.until("the image page", () -> activity.findViewById(R.id.rvRes) != null);
        RecyclerView images = activity.findViewById(R.id.rvRes);
        TestWaits.until("the images", () -> images.getAdapter().getItemCount() == 3);
        // The thumbnails come from the CDN.
        TestWaits.until("the thumbnail", () -> cdn.requests.contains("GET /SERVICE_APP_ID/source/res/thumb/thumb_bg_1.webp"));
        View badge = images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDownload);
        // The download badge shows because the image is not stored locally.
        assertEquals(View.VISIBLE, badge.getVisibility());

        tap(images, 0);
        // Waits until the download has finished and the op has set the image background.
        TestWaits.until("the image background", () -> board.canvasBg.type == CanvasBg.BgType.IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cell's download state is redrawn (payload 4): its badge goes.
        assertEquals(View.GONE, images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDownload).getVisibility());
        assertTrue(cdn.requests.contains("GET /SERVICE_APP_ID/source/res/image/bg_1.webp"));
        assertTrue(new File(bg1.getLocalPath()).isFile());
        assertEquals(bg1.getLocalPath(), board.canvasBg.getMediaInfo().filePath);
        // The MediaInfo's fileId is the resource name, bg_1.
        assertEquals("bg_1", board.canvasBg.getMediaInfo().fileId);
    }
}
