/*
 * Shader program built from the multipl_blend raw resource; SegmentationProcessor binds the base
 * and the mask as its two textures.
 */
package com.welnolix.background.remover.gl.mask;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.RawShaderProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class MultiplyBlendFilter extends RawShaderProgram {
    public MultiplyBlendFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.multipl_blend));
    }
}
