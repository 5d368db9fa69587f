/*
 * Scene node that holds layer effects: optional content, a mask, an ordered list of shader
 * filters, and overlays. ContainerLayer.renderChild reads the mask and overlays of any child
 * implementing this interface to draw that child.
 */
package com.welnolix.background.remover.widget.framebuffer.layer;

import com.welnolix.background.remover.widget.framebuffer.SceneNode;
import com.welnolix.background.remover.widget.layer.base.ShapeLayer;
import com.welnolix.background.remover.widget.render.framebuffer.layer.media.StrictWaitEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.shader.ShaderEffectBase;
import com.welnolix.background.remover.widget.render.framebuffer.layer.eraser.EraserEffect;
import com.welnolix.background.remover.widget.render.framebuffer.layer.ignorable.IgnorableEffect;

import java.util.List;

public interface LayerContainer extends SceneNode {
    StrictWaitEffect getContent();

    /**
     * The implementations shown return the replaced mask, already detached and released, or null
     * if there was none.
     */
    EraserEffect setMask(EraserEffect maskEffect);

    void removeFilter(ShaderEffectBase effect);

    void setContent(StrictWaitEffect content);

    EraserEffect getMask();

    /**
     * The index is the filter's position in the list, which is the order filters are applied in
     * rendering.
     */
    void addFilter(int index, ShaderEffectBase effect);

    List<ShaderEffectBase> getFilters();

    List<IgnorableEffect> getOverlays();

    /**
     * ContainerLayer.mergeTextures throws when a child returns a non-null hit tester; both
     * implementations shown return null.
     */
    ShapeLayer getHitTester();
}
