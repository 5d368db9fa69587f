package com.welnolix.background.remover.gl.program.base;

import com.welnolix.background.remover.gl2.GLProgram;

/**
 * Draws a full-screen quad; subclasses bind their own uniforms and attributes
 * before the draw and release them afterwards.
 */
public abstract class GlProgramBase extends GLProgram {

    protected abstract String getPositionAttrib();

    protected abstract void disableAttribs();

    protected abstract void enableAttribs();

    private final QuadBuffer quadBuffer = QuadBuffer.create();

    public GlProgramBase(String vert, String frag) {
        super(vert, frag);
    }

    /**
     * The order matters because QuadBuffer.bindToAttrib issues the draw. Uniforms and extra
     * attributes must be set before it, and disabling them afterwards keeps those arrays from
     * staying enabled for the next program's draws.
     */
    @Override
    public final void applyViewport() {
        enableAttribs();
        super.applyViewport();
        // If this name is absent from the linked program the location is -1, and the quad logs an
        // error and draws nothing.
        int attribLoc = getAttribLocation(getPositionAttrib());
        quadBuffer.bindToAttrib(attribLoc);
        disableAttribs();
    }

    public QuadBuffer getQuadBuffer() {
        return quadBuffer;
    }
}
