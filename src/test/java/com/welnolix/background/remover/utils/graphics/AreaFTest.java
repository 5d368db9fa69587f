/*
 * Exercises AreaF geometry: fitting or cropping an aspect into a box, rotation with its bounding
 * box, corners and hit test, tolerant equality, and scaling one area to cover another. It also
 * checks GeometryUtils segment intersection and its size from an area and an aspect.
 */
package com.welnolix.background.remover.utils.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaFTest {
    /**
     * Compares all four fields within 1e-4, because the results are floats.
     */
    private static void assertArea(float x, float y, float w, float h, AreaF area) {
        assertEquals(x, area.x, 1e-4);
        assertEquals(y, area.y, 1e-4);
        assertEquals(w, area.w, 1e-4);
        assertEquals(h, area.h, 1e-4);
    }

    @Test
    public void fitCenterFitsInsideAndCenterCropCovers() {
        // For aspect 2 in 100 x 100, the width fills at 100 and the height is 50, centred at y =
        // (100 − 50) / 2 = 25; centerCrop instead fills the height, giving a width of 200 at x =
        // −50.
        assertArea(0, 25, 100, 50, new AreaF().fitCenter(100, 100, 2));
        assertArea(25, 0, 50, 100, new AreaF().fitCenter(100, 100, 0.5));
        assertArea(-50, 0, 200, 100, new AreaF().centerCrop(100, 100, 2));
        assertArea(0, -50, 100, 200, new AreaF().centerCrop(100, 100, 0.5));
        try {
            // A zero-height box and a NaN aspect are both expected to throw.
            new AreaF().fitCenter(100, 0, 1);
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            new AreaF().centerCrop(100, 100, Double.NaN);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void rotationMovesCornersAboutTheCentre() {
        // The 100 x 50 area at the origin has its centre at (50, 25); a 90° turn gives a 50 x 100
        // box at (25, −25).
        AreaF area = new AreaF().setSize(100, 50).r(90);
        // Turned a quarter about (50, 25): the bounding box stands upright.
        assertEquals(25, area.outX, 1e-3);
        assertEquals(-25, area.outY, 1e-3);
        assertEquals(50, area.outW, 1e-3);
        assertEquals(100, area.outH, 1e-3);
        // The first corner in crds, (0, 0), is (−50, −25) from the centre; a quarter turn makes
        // that (25, −50), which lands at (75, −25).
        assertEquals(75, area.crds[0], 1e-3);
        assertEquals(-25, area.crds[1], 1e-3);
        // Inside the turned shape but below the unturned rectangle, and the reverse.
        assertTrue(area.contains(50, 70));
        assertFalse(area.contains(5, 25));
        assertFalse(new AreaF().setSize(100, 50).contains(50, 70));

        // Moving keeps the rotation; the size and centre stay when the aspect changes.
        area.move(10, 0);
        assertEquals(90, area.r, 0);
        assertEquals(60, area.cx(), 1e-4);
        // The area stays at 100 × 50 = 5000, so a square has sides of √5000 ≈ 70.7107, and a
        // centre of (60, 25) puts the corner at (24.6447, −10.3553).
        area.setSizeWithAspectKeepAreaAndCenterPos(1);
        assertArea(24.6447f, -10.3553f, 70.7107f, 70.7107f, area);
        assertEquals(60, area.cx(), 1e-3);
    }

    @Test
    public void equalWithinTolerance() {
        AreaF area = new AreaF().setSize(10, 20).setPos(1, 2);
        // An offset of 1e-6 counts as equal, while 0.01 or a 1° rotation does not.
        assertEquals(area, new AreaF(area).setPos(1 + 1e-6f, 2));
        assertNotEquals(area, new AreaF(area).setPos(1.01f, 2));
        assertNotEquals(area, new AreaF(area).r(1));
    }

    @Test
    public void segmentsCrossOnlyInsideAndAwayFromTheirEnds() {
        PointF result = new PointF();
        // The two diagonals cross at (5, 5).
        assertTrue(GeometryUtils.lineIntersection(result,
                new PointF(0, 0), new PointF(10, 10), new PointF(0, 10), new PointF(10, 0)));
        assertEquals(5, result.x, 1e-4);
        assertEquals(5, result.y, 1e-4);
        // Parallel, too short to meet, and meeting at the first segment's end.
        assertFalse(GeometryUtils.lineIntersection(result,
                new PointF(0, 0), new PointF(10, 0), new PointF(0, 5), new PointF(10, 5)));
        // This segment stops at (2, 2), short of (5, 5); the next one ends exactly at (5, 5),
        // which also does not count.
        assertFalse(GeometryUtils.lineIntersection(result,
                new PointF(0, 0), new PointF(2, 2), new PointF(0, 10), new PointF(10, 0)));
        assertFalse(GeometryUtils.lineIntersection(result,
                new PointF(0, 0), new PointF(5, 5), new PointF(0, 10), new PointF(10, 0)));

        // For area 100 and aspect 2 the height is √50 ≈ 7.07, which becomes 7, and the width
        // becomes 14.
        IntSize size = GeometryUtils.sizeFromAreaAndAspect(100, 2);
        assertEquals(7, size.height);
        assertEquals(14, size.width);
    }

    @Test
    public void scaleToCoverGrowsAboutTheCentre() {
        // The frame, 10 x 10, must grow to 20 wide to cover the 20 x 10 face, and it keeps its
        // centre at 50.
        AreaF frame = new AreaF().setSize(10, 10).setCenterPos(50, 50);
        AreaF face = new AreaF().setSize(20, 10).setCenterPos(50, 50);
        AreaF.scaleToFullyCoverTargetAreaF(frame, face);
        assertTrue(AreaF.isFullyCoveredBy(face, frame));
        assertEquals(50, frame.cx(), 1e-3);
        assertEquals(20, frame.w, 1e-3);
    }
}
