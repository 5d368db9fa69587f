/*
 * Common surface for GL drawing: a pixel size plus bind and unbind calls.
 */
package com.welnolix.background.remover.gl;

public interface RenderContext {

    int width();

    int height();

    
    void bind();

    
    void unbind();
}
