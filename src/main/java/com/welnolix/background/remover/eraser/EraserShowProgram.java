/*
 * Draws the image combined with the erase mask using a shader from a raw resource. The caller's
 * flags are sent as 0/1 ints, then both textures are bound and the result is rendered.
 */
package com.welnolix.background.remover.eraser;

import android.opengl.GLES20;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl.RenderContext;
import com.welnolix.background.remover.gl2.RawShaderProgram;
import com.welnolix.background.remover.gl.texture.GlTexture;
import com.lightcone.utils.EncryptShaderUtil;

public class EraserShowProgram extends RawShaderProgram {
    private boolean restore = false;
    private boolean select = false;

    public EraserShowProgram() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.erasershow));
    }


    /**
     * Must follow useProgram, because the glUniform calls apply to whichever program is current. A
     * uniform the shader lacks has location -1 and is skipped.
     */
    public void draw(RenderContext ctx, GlTexture inputTexture, GlTexture maskTexture) {
        int restoreI = restore ? 1 : 0;
        int restoreLoc = getUniformLocation("isRestore");
        if(restoreLoc != -1) {
            GLES20.glUniform1i(restoreLoc, restoreI);
        }

        int selectI = select ? 1 : 0;
        int selectLoc = getUniformLocation("isSelect");
        if(selectLoc != -1) {
            GLES20.glUniform1i(selectLoc, selectI);
        }

        bindTexture("inputImageTexture", inputTexture);
        bindTexture("inputImageTexture2", maskTexture);
        render(ctx);
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }
}
