/*
 * Marker type for a node that holds children; children invalidate it through their parent link.
 */
package com.welnolix.background.remover.widget.framebuffer;

public interface SceneGroup extends SceneNode {
}
