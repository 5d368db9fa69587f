/*
 * Uploads the settings of one eraser brush stamp to a shader loaded from a raw resource, then
 * renders it. EraserRenderer calls draw after useProgram. It passes the image, the current mask
 * texture and the next mask buffer as the target. Each uniform is written only when the shader
 * declares it, so a shader without one of them still draws. The values come from a shared
 * EraserParams reference supplied through setParams.
 */
package com.welnolix.background.remover.eraser;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl2.RawShaderProgram;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.welnolix.background.remover.model.project.material.params.EraserParams;
import com.lightcone.utils.EncryptShaderUtil;

public class EraserProgram extends RawShaderProgram {

    /**
     * Held by reference, so edits to the same EraserParams object appear on the next draw without
     * calling setParams again.
     */
    private EraserParams params;

    public EraserProgram() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.eraser));
    }


    public void draw(RenderContext ctx, GlTexture inputTexture, GlTexture maskTexture) {
        // Without a current point there is no brush position, so render is never called and the
        // target buffer is not drawn into.
        if (params == null || params.currP == null) {
            return;
        }

        float pointX = params.currP.x;
        // The y coordinate is mirrored within 0..1, so a point at y = 0.2 reaches the shader as
        // 0.8.
        float pointY = 1 - params.currP.y;
        int currPointLoc = getUniformLocation("currPoint");
        if (currPointLoc != -1) {
            GLES20.glUniform2f(currPointLoc, pointX, pointY);
        }

        float radius = params.getSize();
        int radiusLoc = getUniformLocation("radius");
        if (radiusLoc != -1) {
            GLES20.glUniform1f(radiusLoc, radius);
        }

        float ratio = params.ratio;
        int ratioLoc = getUniformLocation("ratio");
        if (ratioLoc != -1) {
            GLES20.glUniform1f(ratioLoc, ratio);
        }

        int isSmart = params.isSmart ? 1 : 0;
        int smartLoc = getUniformLocation("smart");
        if (smartLoc != -1) {
            GLES20.glUniform1i(smartLoc, isSmart);
        }

        // Any mode other than ERASER is sent as 1, so the shader only ever sees two modes.
        int mode = params.mode == EraserParams.ERASER ? 0 : 1;
        int modeLoc = getUniformLocation("mode");
        if (modeLoc != -1) {
            GLES20.glUniform1i(modeLoc, mode);
        }

        float hardness = params.getHardness();
        int hardnessLoc = getUniformLocation("hardness");
        if (hardnessLoc != -1) {
            GLES20.glUniform1f(hardnessLoc, hardness);
        }

        float alpha = params.getAlpha();
        int alphaLoc = getUniformLocation("alpha");
        if (alphaLoc != -1) {
            GLES20.glUniform1f(alphaLoc, alpha);
        }

        // The image is sampled through inputImageTexture and the previous mask through
        // inputImageTexture2.
        bindTexture("inputImageTexture", inputTexture);
        bindTexture("inputImageTexture2", maskTexture);

        render(ctx);
    }

    public void setParams(EraserParams params) {
        this.params = params;
    }
}
