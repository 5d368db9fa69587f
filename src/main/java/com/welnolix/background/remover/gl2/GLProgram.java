/*
 * Base for a shader program built on demand from vertex and fragment source. It caches uniform and
 * attribute locations and gives each sampler its own texture unit. Callers run ensureProgram,
 * setViewport and useProgram before binding textures and calling render, which binds the target
 * context, applies the viewport and unbinds the context. release deletes the GL program and clears
 * every cache, because the locations and unit slots belong to the old program id. The stored
 * sources let ensureProgram build the program again.
 */
package com.welnolix.background.remover.gl2;

import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.utils.graphics.IntRect;

public abstract class GLProgram {

    protected final String tag = getClass().getSimpleName();

    private String vertexSource;
    private String fragmentSource;
    private int programId = 0;
    /**
     * Maps a uniform name to its location. Because -1 also means "not cached", a name the shader
     * lacks is queried again on every call.
     */
    private final Bundle uniformCache = new Bundle();
    /**
     * Maps a sampler uniform location to the GL_TEXTURE* unit it was given; the entry is kept
     * until release.
     */
    private final SparseIntArray texUnits = new SparseIntArray();
    private final Bundle attribCache = new Bundle();
    protected final IntRect viewport = new IntRect();
    private boolean clearMarkEnabled = true;
    private int markId = 0;

    public GLProgram(String vs, String fs) {
        this.vertexSource = vs;
        this.fragmentSource = fs;
    }

    public void release() {
        if (!this.isProgramCreated()) {
            return;
        }
        this.uniformCache.clear();
        this.attribCache.clear();
        this.texUnits.clear();
        GLES20.glDeleteProgram(this.programId);
        this.programId = 0;
    }

    public void applyViewport() {
        // When the mark is enabled, GlUtil.clearScreen runs with markId before the viewport is
        // set, inside whatever framebuffer render has just bound.
        if (clearMarkEnabled) {
            GlUtil.clearScreen(markId);
        }
        // glViewport takes width and height as its last two arguments, which is why setViewport
        // stores them in right and bottom.
        GLES20.glViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    public void render(RenderContext ctx) {

        // A null context leaves the currently bound framebuffer as the target.
        if (ctx != null) {
            ctx.bind();
        }

        applyViewport();

        if (ctx != null) {
            ctx.unbind();
        }
    }

    public final int getAttribLocation(String name) {
        if (!this.isProgramCreated()) {
            Log.e(tag, "getAttribLoc: not initialzed");
            this.attribCache.clear();
            return -1;
        }
        int loc = this.attribCache.getInt(name, -1);
        if (loc == -1) {
            loc = GLES20.glGetAttribLocation(this.programId, name);
            this.attribCache.putInt(name, loc);
        }
        return loc;
    }

    public final int getUniformLocation(String name) {
        if (!this.isProgramCreated()) {
            Log.e(tag, "getUniformLoc: not initialzed");
            this.uniformCache.clear();
            return -1;
        }
        int loc = this.uniformCache.getInt(name, -1);
        if (loc == -1) {
            loc = GLES20.glGetUniformLocation(this.programId, name);
            this.uniformCache.putInt(name, loc);
        }
        return loc;
    }

    private int getTexUnit(int loc) {
        if (!this.isProgramCreated()) {
            Log.e(tag, "getTexUnit: not initialized");
            this.texUnits.clear();
            return -1;
        }
        // The first lookup for a location takes the lowest unit that no other location holds. The
        // first sampler gets GL_TEXTURE0 and the second gets GL_TEXTURE1.
        int unit = this.texUnits.get(loc, -1);
        if (unit == -1) {
            for (int i = GLES20.GL_TEXTURE0; i <= GLES20.GL_TEXTURE15; ++i) {
                if (this.texUnits.indexOfValue(i) < 0) {
                    unit = i;
                    this.texUnits.put(loc, unit);
                    break;
                }
            }
            // All 16 units from GL_TEXTURE0 to GL_TEXTURE15 are taken, so bindTexture logs the
            // problem and skips the binding.
            if (unit == -1) {
                Log.e(tag, "getTexUnit: device may not support more than 16 texture unit.");
                return -1;
            }
        }
        return unit;
    }

    public void bindTexture(String uniform, GlTexture texture) {
        int texLoc = getUniformLocation(uniform);
        if (texLoc == -1) {
            Log.e(tag, "glBindTexture: texture loc not found." + uniform);
            return;
        }
        int texUnit = getTexUnit(texLoc);
        if (texUnit == -1) {
            Log.e(tag, "glBindTexture: texture unit not available." + uniform);
            return;
        }
        GLES20.glActiveTexture(texUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());
        // The sampler uniform takes the unit's index rather than its enum value, so GL_TEXTURE1 is
        // sent as 1.
        GLES20.glUniform1i(texLoc, texUnit - GLES20.GL_TEXTURE0);
        GlUtil.hasGlError(getClass().getSimpleName() + " glBindTexture ");
    }

    public boolean createProgram() {
        if (this.isProgramCreated()) {
            // A second call is refused; ensureProgram is the variant that returns early when a
            // program already exists.
            throw new IllegalStateException("program has initialized.");
        }
        this.programId = GlUtil.createProgram(this.vertexSource, this.fragmentSource);
        // A zero id leaves isProgramCreated false, so the next ensureProgram tries to build the
        // program again.
        return this.programId != 0;
    }

    public boolean ensureProgram() {
        return this.isProgramCreated() || this.createProgram();
    }

    public boolean isProgramCreated() {
        return this.programId != 0;
    }

    public boolean isProgramCurrent() {
        int[] values = new int[]{0};
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, values, 0);
        return this.programId != 0 && this.programId == values[0];
    }

    public void setDebugMark(boolean clearMarkEnabled, int markId) {
        this.clearMarkEnabled = clearMarkEnabled;
        this.markId = markId;
    }

    public void setViewport(int l, int t, int w, int h) {
        viewport.left = l;
        viewport.top = t;
        viewport.right = w;
        viewport.bottom = h;
    }

    public void useProgram() {
        GLES20.glUseProgram(this.programId);
    }

}
