/*
 * Shader program from the s_tangent_fs raw resource, with no uniforms of its own beyond the input
 * texture.
 */
package com.welnolix.background.remover.gl.mask.edge;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.gl2.ImageProgram;
import com.lightcone.utils.EncryptShaderUtil;

public class SmoothTangentFilter extends ImageProgram {
    public SmoothTangentFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.s_tangent_fs));
    }
}
