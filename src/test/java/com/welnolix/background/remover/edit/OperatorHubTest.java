/*
 * Tests edit operations on a one-cutout project through an OperatorHub. The hub's listener writes
 * every size, background and item notification to `events` as a short string, and the tests
 * compare that list with the expected order. Each test runs an op, undoes it and sometimes runs it
 * again, checking board size, background fields and the areas of the background and image after
 * each step. The ops covered are resizing the board, a solid background colour, an image
 * background, and adding a cloned board in a batch.
 */
package com.welnolix.background.remover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.welnolix.background.remover.TestProjects;
import com.welnolix.background.remover.model.op.drawboard.BatchAddDrawBoardOp;
import com.welnolix.background.remover.model.op.drawboard.DrawBoardSizeOp;
import com.welnolix.background.remover.model.op.material.ReplaceBgOp;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ItemBase;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.SizeParams;
import com.welnolix.background.remover.utils.graphics.AreaF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The editor's edits: ops run on the OperatorHub, then undone and redone. */
@RunWith(RobolectricTestRunner.class)
public class OperatorHubTest {
    /**
     * Entries look like "size 0 1125x2000" or "bg 0 -16776961", in the order they were notified.
     */
    private final List<String> events = new ArrayList<>();
    private Project project;
    private DrawBoard board;
    private OperatorHub hub;

    @Before
    public void setUp() {
        project = TestProjects.oneCutout();
        board = project.boards.get(0);
        hub = new OperatorHub(project, new OperationListener() {
            @Override
            public void notifySizeChanged(int boardId, SizeParams size) {
                events.add("size " + boardId + " " + size.w + "x" + size.h);
            }

            @Override
            public void notifyBackgroundChanged(int boardId, CanvasBg canvasBg) {
                events.add("bg " + boardId + " " + canvasBg.pureColor);
            }

            @Override
            public void notifyItemChanged(int boardId, ItemBase item) {
                events.add("item " + boardId + " " + item.id);
            }
        });
    }

    /**
     * Each side is compared within 0.01.
     */
    private static void assertArea(float x, float y, float w, float h, AreaF area) {
        assertEquals(x, area.x, 0.01);
        assertEquals(y, area.y, 0.01);
        assertEquals(w, area.w, 0.01);
        assertEquals(h, area.h, 0.01);
    }

    @Test
    public void sizeOpResizesBoardAndItemsAndUndoes() {
        // The board starts at 1280x1280, as the undo assertions below show.
        SizeParams square = board.sizeParams;
        AreaF image = board.materials.get(0).getVisibleParams().area;
        // The image is centred on the square board: 96 + 1088 + 96 = 1280 and 368 + 544 + 368 =
        // 1280.
        assertArea(96, 368, 1088, 544, image);
        DrawBoardSizeOp op = new DrawBoardSizeOp(board.boardId, square, new SizeParams(1125, 2000));

        op.exec(hub);
        assertEquals(new SizeParams(1125, 2000), board.sizeParams);
        assertEquals(1125, board.preW, 0.01);
        assertEquals(2000, board.preH, 0.01);
        // The background fills the new board. For the image, the shorter side goes from 1280 to
        // 1125, a scale of 0.87890625, so 1088x544 becomes 956.25x478.125, centred at ((1125 -
        // 956.25) / 2, (2000 - 478.125) / 2) = (84.375, 760.9375).
        assertArea(0, 0, 1125, 2000, board.canvasBg.getVisibleParams().area);
        // The image keeps its aspect and its share of the shorter side, centred as before.
        assertArea(84.375f, 760.9375f, 956.25f, 478.125f, board.materials.get(0).getVisibleParams().area);

        op.undo(hub);
        // assertSame: undo puts back the original SizeParams object, not an equal copy.
        assertSame(square, board.sizeParams);
        assertArea(0, 0, 1280, 1280, board.canvasBg.getVisibleParams().area);
        assertArea(96, 368, 1088, 544, board.materials.get(0).getVisibleParams().area);

        op.exec(hub);
        assertEquals(2000, board.preH, 0.01);
        // One notification each for exec, undo and exec again.
        assertEquals("[size 0 1125x2000, size 0 1280x1280, size 0 1125x2000]", events.toString());
    }

    @Test
    public void colourOpRestoresBackgroundOnUndo() {
        CanvasBg bg = board.canvasBg;
        // Non-default values, so the test can see that undo restores them.
        bg.canReplace = true;
        bg.blendMode = "ColorBurn";
        // The current canReplace is passed in, so undo can put it back.
        ReplaceBgOp op = new ReplaceBgOp(board.boardId, bg, bg.canReplace, Color.BLUE, false);

        op.exec(hub);
        assertEquals(Color.BLUE, bg.pureColor);
        // Running the op sets the blend mode to Multiply and clears canReplace.
        assertEquals("Multiply", bg.blendMode);
        assertFalse(bg.canReplace);

        op.undo(hub);
        // TRANSPARENT is 0, which is why the undo event reads "bg 0 0".
        assertEquals(Color.TRANSPARENT, bg.pureColor);
        assertEquals("ColorBurn", bg.blendMode);
        assertTrue(bg.canReplace);

        op.exec(hub);
        assertEquals(Color.BLUE, bg.pureColor);
        assertEquals("[bg 0 " + Color.BLUE + ", bg 0 0, bg 0 " + Color.BLUE + "]", events.toString());
    }

    @Test
    public void imageOpPlacesBackgroundAndUndoesToColour() {
        CanvasBg bg = board.canvasBg;
        MediaInfo picture = new MediaInfo();
        picture.filePath = picture.cutoutPath = "/bg.webp";
        picture.resType = 2;
        picture.w = 1600;
        picture.h = 800;
        // The cut covers the whole 1600x800 picture.
        picture.setCutInfo(new CutInfo(0, 0, 1600, 800));
        ReplaceBgOp op = new ReplaceBgOp(board.boardId, bg, false, picture);

        op.exec(hub);
        assertEquals(CanvasBg.BgType.IMAGE, bg.type);
        assertSame(picture, bg.getMediaInfo());
        // A 2:1 image fitted into the 1280 square scales by 0.8 to 1280x640, centred at y = (1280
        // - 640) / 2 = 320.
        assertArea(0, 320, 1280, 640, bg.getVisibleParams().area);

        op.undo(hub);
        assertEquals(CanvasBg.BgType.PURE_COLOR, bg.type);
        assertNull(bg.getMediaInfo());
        // Back to the area of the full board.
        assertArea(0, 0, 1280, 1280, bg.getVisibleParams().area);
    }

    @Test
    public void batchAddOpAddsCopiesAndRemovesThem() throws Exception {
        // The clone gets a new id, so the hub can find it apart from the original board.
        DrawBoard extra = board.clone();
        extra.boardId = 9;
        BatchAddDrawBoardOp op = new BatchAddDrawBoardOp(Collections.singletonList(extra));

        op.exec(hub);
        assertEquals(2, project.boards.size());
        assertEquals(9, hub.queryOperator.getDrawBoard(9).boardId);
        // assertEquals, not assertSame: the material found under board 9 is equal to the
        // original's material and has the same id.
        assertEquals(board.materials.get(0), hub.queryOperator.getMaterialBase(9, board.materials.get(0).id));

        op.undo(hub);
        assertEquals(1, project.boards.size());
        assertNull(hub.queryOperator.getDrawBoard(9));
        // Removing the clone leaves the original board in place.
        assertSame(board, hub.queryOperator.getDrawBoard(board.boardId));
    }
}
