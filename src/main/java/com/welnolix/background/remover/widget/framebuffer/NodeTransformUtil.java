/*
 * Applies a combined position or size through a node's separate setters, so each setter still runs
 * its own change check and invalidation.
 */
package com.welnolix.background.remover.widget.framebuffer;

public final class NodeTransformUtil {

    public static void setPosition(SceneNode node, float x, float y) {
        node.setX(x);
        node.setY(y);
    }

    public static void setSize(SceneNode node, float w, float h) {
        node.setWidth(w);
        node.setHeight(h);
    }
}
