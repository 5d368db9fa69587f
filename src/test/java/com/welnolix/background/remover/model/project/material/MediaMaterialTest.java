/*
 * Checks that cloning a DrawBoard gives its media material its own crop, so resetting the copy's
 * cut info leaves the original MediaInfo at 30 by 40.
 */
package com.welnolix.background.remover.model.project.material;

import static org.junit.Assert.assertEquals;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.params.CutInfo;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaMaterialTest {
    /** A board copy, as the export and the undo steps take one, gets its own crop. */
    @Test
    public void resettingACopiedBoardsCropLeavesTheOriginalCrop() throws Exception {
        // The test reads only crop values, never the file at this path.
        MediaInfo info = new MediaInfo("/missing.png", 0);
        info.setCutInfo(new CutInfo(10, 20, 30, 40));
        DrawBoard board = new DrawBoard(1L, 1, 100, 100);
        board.materials.add(new ImageMaterial(5, 1, info));

        // Index 0 is the only material added above.
        MediaMaterial copy = (MediaMaterial) board.clone().materials.get(0);
        copy.getMediaInfo().resetCutInfo();

        // 30 and 40 are the third and fourth CutInfo arguments; a shared info would carry the
        // reset here.
        assertEquals(30, info.cutW());
        assertEquals(40, info.cutH());
    }
}
