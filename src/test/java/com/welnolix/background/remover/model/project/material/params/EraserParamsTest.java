/*
 * Checks how EraserParams turns its size, offset and alpha slider percentages into values.
 */
package com.welnolix.background.remover.model.project.material.params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraserParamsTest {
    @Test
    public void slidersMapOntoTheirRanges() {
        // The cast selects the copy constructor with a null source, which leaves the default
        // values.
        EraserParams params = new EraserParams((EraserParams) null);
        params.sizePro = 0;
        assertEquals(EraserParams.MIN_SIZE, params.getSizePreview(), 1e-6);
        params.sizePro = 100;
        assertEquals(EraserParams.MAX_SIZE, params.getSizePreview(), 1e-6);
        params.sizePro = 35;
        assertEquals(0.0485f, params.getSizePreview(), 1e-6);
        params.radiusScale = 2;
        // A radiusScale of 2 halves the preview size: 0.0485 / 2 = 0.02425.
        assertEquals(0.02425f, params.getSize(), 1e-6);

        params.offsetPro = 100;
        assertEquals(EraserParams.MAX_OFFSET_PERCENT, params.getOffset(), 1e-6);
        params.offsetPro = 50;
        assertEquals(0.2f, params.getOffset(), 1e-6);
        // The hardness is still at its default; nothing above changes it.
        assertEquals(0.7f, params.getHardness(), 1e-6);
    }

    @Test
    public void alphaFollowsACurveBelowThirty() {
        EraserParams params = new EraserParams((EraserParams) null);
        // The alpha starts at 1 by default.
        assertEquals(1f, params.getAlpha(), 1e-6);
        params.alphaPro = 31;
        assertEquals(0.31f, params.getAlpha(), 1e-6);
        params.alphaPro = 30;
        assertEquals(0.3f, params.getAlpha(), 1e-6);
        params.alphaPro = 15;
        // Below 30 the three values fit 0.2 + 0.1 * (p / 30)^3; for example, 15 gives 0.2 + 0.1 *
        // 0.125 = 0.2125.
        assertEquals(0.2125f, params.getAlpha(), 1e-6);
        params.alphaPro = 0;
        assertEquals(0.2f, params.getAlpha(), 1e-6);
    }
}
