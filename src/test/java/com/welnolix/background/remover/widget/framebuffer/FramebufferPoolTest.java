package com.welnolix.background.remover.widget.framebuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.gl.texture.GlTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramebufferPoolTest {

    @Test
    public void reusesReleasedTargetOfSameSize() {
        FramebufferPool pool = new FramebufferPool();
        // Capacity is counted in pixels. 100000 is large enough that nothing is evicted in this
        // test.
        pool.setCapacity(100000);
        RenderTarget first = pool.getRenderTarget(1, 100, 80, "first");
        assertEquals(100, first.width());
        assertEquals(80, first.height());
        pool.recycleTarget(first);

        // Reuse matches on size alone; the tag is ignored.
        assertSame(first, pool.getRenderTarget(1, 100, 80, "other tag"));
        // 80x100 is a different size from 100x80, even though the pixel count is the same.
        assertNotSame(first, pool.getRenderTarget(1, 80, 100, "other size"));
    }

    @Test
    public void evictsIdleTargetsPastCapacity() {
        FramebufferPool pool = new FramebufferPool();
        pool.setCapacity(20000);
        RenderTarget idle = pool.getRenderTarget(1, 110, 100, "idle");
        pool.recycleTarget(idle);

        // 11000 + 10000 pixels is over the capacity: idle targets are trimmed to half of it.
        pool.getRenderTarget(1, 100, 100, "new");

        // An evicted target has its resources freed, not just dropped from the pool.
        assertFalse(idle.isInitialized());
        assertNotSame(idle, pool.getRenderTarget(1, 110, 100, "again"));
    }

    @Test
    public void lentTextureReturnsItsTargetAfterLastRelease() {
        FramebufferPool pool = new FramebufferPool();
        pool.setCapacity(100000);
        RenderTarget target = pool.getRenderTarget(1, 50, 50, "t");
        pool.recycleTarget(target);

        GlTexture texture = pool.acquireTexture(2, 50, 50, "lent");
        // Lending the texture takes the color attachment away from the idle target of that size.
        assertNull(target.getColorAttachment());
        pool.releaseTexture(texture);
        assertNull(target.getColorAttachment());
        // The attachment comes back only on the second release; after the first, the texture stays
        // lent.
        pool.releaseTexture(texture);

        assertSame(texture, target.getColorAttachment());
        // Once its texture is back, the target is idle again and gets reused.
        assertSame(target, pool.getRenderTarget(1, 50, 50, "t"));
    }
}
