/*
 * Redraws an input texture with an opacity derived from a strength between 0 and 100, building its
 * ImageProgram on the first draw. At full strength isDisabled reports true, so with the default of
 * 100 the effect starts switched off.
 */
package com.welnolix.background.remover.widget.render.framebuffer.layer.shader;

import android.opengl.GLES20;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.widget.framebuffer.FramebufferPool;
import com.welnolix.background.remover.widget.framebuffer.SceneNode;

public class StrengthShaderEffect extends ShaderEffectBase {

    private ImageProgram shader;

    private float strength = 100f;

    public StrengthShaderEffect() {
        this(100f);
    }

    /**
     * This constructor stores the value without the clamping that setStrength applies.
     */
    public StrengthShaderEffect(float strength) {
        this.strength = strength;
    }

    /**
     * Releases the GL program; the next draw recreates it lazily.
     */
    @Override
    public void release(FramebufferPool framebufferPool) {
        if (shader != null) {
            shader.release();
            shader = null;
        }
    }

    @Override
    public boolean isDisabled() {
        // Skipped when strength is at or above 100, counting values that AppHelper.nearlyEqual treats as equal to
        // 100.
        return (AppHelper.nearlyEqual(strength, 100f) ? 0 : Float.compare(strength, 100f)) >= 0;
    }

    @Override
    public void render(FramebufferPool framebufferPool, RenderContext context, GlTexture inputTexture) {
        if (shader == null) {
            shader = new ImageProgram();
        }
        // If the program cannot be built, nothing is drawn and the context is left as it was.
        if (!shader.ensureProgram()) {
            return;
        }

        shader.useProgram();
        shader.setViewport(0, 0, context.width(), context.height());
        shader.bindTexture("inputImageTexture", inputTexture);

        // Strength is passed through AppHelper.lerpPercent with bounds 0 and 1 before being used as opacity.
        shader.setOpacity(AppHelper.lerpPercent(strength, 0f, 1f));
        shader.render(context);
        GLES20.glUseProgram(0);
    }

    public void setStrength(float strength) {
        // Clamps the value to 0..100; for example, 150 becomes 100 and -5 becomes 0.
        strength = strength < 0 ? 0 : strength > 100 ? 100 : strength;

        // Only a real change is stored and makes the owner redraw; values nearly equal to the
        // current one are ignored.
        if (!AppHelper.nearlyEqual(this.strength, strength)) {
            this.strength = strength;
            SceneNode owner = getOwner();
            if (owner != null) {
                owner.invalidate();
            }
        }
    }
}
