/*
 * Puts the ratio panel in a bare Robolectric activity and wires its listener the same way the
 * editor does, so that each size the panel picks is applied to the first board of a one-cutout
 * project through DrawBoardSizeOp on a hub. setUp shows the panel and idles the main looper so the
 * RecyclerView binds its rows before any test taps them. tapRatio scrolls to a row, clicks its
 * click area and idles after each step. The tests cover a preset resize, the range checks in the
 * custom-size dialog, and a device tier whose limit is below the prefilled size.
 */
package com.welnolix.background.remover.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.TestProjects;
import com.welnolix.background.remover.edit.OperatorHub;
import com.welnolix.background.remover.model.op.drawboard.DrawBoardSizeOp;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.params.SizeParams;
import com.welnolix.background.remover.util.DeviceTier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** The ratio panel resizes the board through DrawBoardSizeOp, as EditActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class RatioPanelTest {
    private Activity activity;
    /**
     * The board that the listener resizes and that the assertions read back.
     */
    private DrawBoard board;
    /**
     * Found through the activity because the panel inflates into panelArea, which is the
     * activity's content view.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        Project project = TestProjects.oneCutout();
        board = project.boards.get(0);
        OperatorHub hub = TestProjects.quietHub(project);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout panelArea = new FrameLayout(activity);
        activity.setContentView(panelArea);
        RatioPanel panel = new RatioPanel(activity, panelArea);
        // EditActivity.getSizePanel's listener
        panel.setListener(new RatioPanel.RatioPanelListener() {
            @Override
            public void onSizeSelected(SizeParams size) {
                // Passes the board's current sizeParams as the old size and the picked size as the
                // new one, then runs the op through the hub so the board changes.
                new DrawBoardSizeOp(board.boardId, board.sizeParams, size).exec(hub);
            }

            @Override
            public SizeParams getCustomSize() {
                // Supplies the custom dialog's starting values; the board starts at 1280 x 1280,
                // which is why the dialog's fields show "1280".
                return board.sizeParams;
            }
        });
        panel.setVisible(true);
        list = activity.findViewById(R.id.rvRatios);
        // Without this idle the adapter has not bound any rows, and tapRatio would find no view
        // holder.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRatio(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and the looper idled before the lookup.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The click goes to the row's clickArea child and not to itemView.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPresetRatioResizesTheBoard() {
        // Position 2 is a preset that gives 1125 x 2000, and the board's preW and preH follow it.
        tapRatio(2);
        assertEquals(new SizeParams(1125, 2000), board.sizeParams);
        assertEquals(1125, board.preW, 0.01);
        assertEquals(2000, board.preH, 0.01);
        // The tapped row's label is marked selected.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvRatio)).isSelected());
    }

    @Test
    public void theCustomSizeDialogRejectsSizesOutOfRangeAndAppliesOthers() {
        // Position 7 opens the custom-size dialog instead of applying a size.
        tapRatio(7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText width = dialog.findViewById(R.id.etW);
        EditText height = dialog.findViewById(R.id.etH);
        TextView ok = dialog.findViewById(R.id.tvOk);
        TextView tip = dialog.findViewById(R.id.tvLimitTip);
        assertEquals("1280", width.getText().toString());
        assertEquals("1280", height.getText().toString());

        // The device tier's size is the largest value allowed, so max + 1 is the first value that
        // is rejected.
        int max = DeviceTier.getTier().size;
        width.setText(String.valueOf(max + 1));
        assertFalse(ok.isEnabled());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.max_resize_value_is_d, max), tip.getText().toString());
        // A click on the disabled OK leaves the dialog open and the board at 1280 x 1280.
        ok.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(new SizeParams(1280, 1280), board.sizeParams);

        // Height is set to a valid value first, so only the width of 99 is out of range and the
        // minimum-size tip is the one shown.
        height.setText("500");
        width.setText("99");
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.min_limit_size), tip.getText().toString());

        // Width is made valid before height is set to exactly max, which shows the upper limit is
        // inclusive.
        width.setText("800");
        height.setText(String.valueOf(max));
        assertTrue(ok.isEnabled());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        ok.performClick();
        // Lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(new SizeParams(800, max), board.sizeParams);
        assertEquals(800, board.preW, 0.01);
    }

    @Test
    public void aPrefilledSizeAboveTheDeviceLimitCannotBeApplied() {
        // A device with 2 GB of memory or less allows 1024, below the prefilled 1280.
        ReflectionHelpers.setStaticField(DeviceTier.class, "instance", new DeviceTier("", 1024, 1024));
        try {
            tapRatio(7);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView ok = dialog.findViewById(R.id.tvOk);
            assertFalse(ok.isEnabled());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvLimitTip).getVisibility());
            ok.performClick();
            assertTrue(dialog.isShowing());
        } finally {
            // Clears the replaced singleton even when an assertion fails, so later tests get the
            // real tier again.
            ReflectionHelpers.setStaticField(DeviceTier.class, "instance", null);
        }
    }
}
