/*
 * Checks which SizeParams count as the same size choice with isSame, and checks isNone and
 * getAspect.
 */
package com.welnolix.background.remover.model.project.material.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnolix.background.remover.model.sources.SizeSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeParamsTest {
    @Test
    public void customSizesMatchAnyCustomAndPresetsMatchById() {
        SizeParams custom = new SizeParams(1125, 2000);
        assertTrue(custom.isCustomSize());
        // Any two custom sizes count as the same choice, whatever their sides.
        assertTrue(custom.isSame(SizeSource.createCustomSize()));
        // A null argument is never the same.
        assertFalse(custom.isSame(null));

        SizeParams portrait = new SizeParams(SizeSource.createPortraitSize());
        assertEquals(900, portrait.w);
        // The portrait preset is 900 wide and has id -3.
        assertEquals(-3, portrait.sizeId);
        assertFalse(portrait.isCustomSize());
        // Presets have negative ids too, but only equal ids match between them.
        assertTrue(portrait.isSame(SizeSource.createPortraitSize()));
        // It matches although the sides differ, because the id is what decides.
        assertTrue(portrait.isSame(new SizeSource(1, 1, -3, "other sides")));
        assertTrue(portrait.isSame(SizeSource.createLandscapeSize()));
        // Same sides as portrait, but id 5, so there is no match.
        assertFalse(portrait.isSame(new SizeSource(900, 1600, 5, "normal")));
        assertFalse(new SizeParams(new SizeSource(900, 1600, 5, "normal")).isSame(SizeSource.createPortraitSize()));
    }

    @Test
    public void noneWhenASideIsZero() {
        // A copy of null has zero sides, which counts as none.
        assertTrue(new SizeParams((SizeParams) null).isNone());
        assertTrue(new SizeParams(0, 10).isNone());
        assertFalse(new SizeParams(10, 10).isNone());
        // The aspect is width over height: 900 / 1600 = 0.5625.
        assertEquals(0.5625f, new SizeParams(900, 1600).getAspect(), 1e-6);
    }
}
