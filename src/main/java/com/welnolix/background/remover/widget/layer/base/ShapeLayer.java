/*
 * Declares an abstract LayerComponent subtype with a no-argument constructor and no members of its
 * own.
 */
package com.welnolix.background.remover.widget.layer.base;

import com.welnolix.background.remover.widget.framebuffer.layer.LayerComponent;

public abstract class ShapeLayer extends LayerComponent {
    public ShapeLayer() {
    }

}
