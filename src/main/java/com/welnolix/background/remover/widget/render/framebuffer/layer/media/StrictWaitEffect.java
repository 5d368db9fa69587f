/*
 * Base for media layer effects that draw into a target with flips and opacity and take a screen
 * area through setArea. strictWait is private and set only where it is declared, so isStrictWait
 * returns true, and subclasses pass it to waitForFrame.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.media;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.layer.LayerComponent;

public abstract class StrictWaitEffect extends LayerComponent {

    private boolean strictWait = true;

    public boolean isStrictWait() {
        return strictWait;
    }

    public abstract void setArea(int areaLimit);

    public abstract void render(FramebufferPool framebufferPool, RenderContext fb,
                                boolean flipHorizontal, boolean flipVertical, float alpha);

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
                "strictWaitTargetAreaDecoded=" + strictWait +
                '}';
    }

}
