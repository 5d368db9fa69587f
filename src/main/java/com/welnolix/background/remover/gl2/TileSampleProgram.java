/*
 * Sets the uniforms of a tile-sampling fragment shader read from an asset file, on top of
 * MatrixProgram's matrices. Every tile value in enableAttribs is fixed: tile mode 0, a zero-sized
 * origin area and texture size, and two matrices built from zero rotation, zero translation and a
 * scale of 1. Only opacity and the viewport size come from fields.
 */
package com.welnolix.background.remover.gl2;

import android.opengl.GLES20;

import com.welnolix.background.remover.gl.GlMatrix;
import com.welnolix.background.remover.util.FileUtils;

import java.nio.FloatBuffer;

public class TileSampleProgram extends MatrixProgram {
    private float opacity = 1.0f;
    /**
     * Float copies of the viewport width and height, kept by setViewport for the vpSize uniform.
     */
    private float viewWidth,viewHeight;

    private final GlMatrix vpMatrix;
    private final GlMatrix tileTexMatrix;
    private final GlMatrix tileOriginMatrix;
    private final GlMatrix tileScaleMatrix;

    public TileSampleProgram() {
        super(VERTEX_SHADER, FileUtils.readAssetText("shader/tile_sample/tile_sample_fs.glsl"));
        vpMatrix = new GlMatrix();
        tileTexMatrix = new GlMatrix();
        tileScaleMatrix = new GlMatrix();
        tileOriginMatrix = new GlMatrix();
    }

    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "\n" +
            "uniform mat4 uVertexMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main(){\n" +
            "    gl_Position = uVertexMatrix*position;\n" +
            "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
            "}";

    @Override
    public void setViewport(int l, int t, int w, int h) {
        viewport.left = l;
        viewport.top = t;
        viewport.right = w;
        viewport.bottom = h;
        // Besides filling the viewport, the size is stored as floats so enableAttribs can send it
        // to vpSize directly.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected String getPositionAttrib() {
        return "position";
    }

    @Override
    protected String getTexCoordAttrib() {
        return "inputTextureCoordinate";
    }

    @Override
    protected void disableAttribs() {
        super.disableAttribs();
    }

    @Override
    protected void enableAttribs() {
        super.enableAttribs();

        int opacityLoc = getUniformLocation("opacity");
        if (opacityLoc != -1) {
            GLES20.glUniform1f(opacityLoc, opacity);
        }

        int loc;
        loc = getUniformLocation("vpSize");
        if(loc != -1) {
            GLES20.glUniform2f(loc, viewWidth, viewHeight);
        }

        // The origin-area size, the texture size and the tile mode are constant zeros, so the
        // shader receives the same values on every draw.
        loc = getUniformLocation("tileOriginAreaSize");
        if(loc != -1) {
            GLES20.glUniform2f(loc, 0, 0);
        }

        loc = getUniformLocation("texSize");
        if(loc != -1) {
            GLES20.glUniform2f(loc, 0, 0);
        }

        loc = getUniformLocation("tileMode");
        if(loc != -1) {
            GLES20.glUniform1i(loc,0);
        }

        // vp 乘以以下矩阵的逆，等于 tile origin 乘以以下矩阵（由tile origin面积画布转换到vp区域的矩阵）
        tileOriginMatrix.setIdentity();
        tileOriginMatrix.rotateZ(0, 0, 0);
        tileOriginMatrix.translate(0, 0, 0);
        GlMatrix.invertTo(tileOriginMatrix, vpMatrix);
        FloatBuffer vpBuffer = vpMatrix.getBuffer();
        // Uploaded only if the shader declares this uniform, like every other value here.
        loc = getUniformLocation("matVPCSYS2TileOriginAreaCSYS");
        if (loc != -1) {
            GLES20.glUniformMatrix4fv(loc, 1, false, vpBuffer);
        }

        // 在tile模式下：tile origin乘以以下矩阵（由tile origin面积画布转换到原图区域纹理画布的矩阵）
        // 平移0 旋转0 缩放1
        tileScaleMatrix.setIdentity();
        tileScaleMatrix.scaleAround(Float.NaN, Float.NaN, 1, 0, 0, 0);
        // tileOriginMatrix is reset before reuse, so nothing carried over from the first block
        // affects the product.
        tileOriginMatrix.setIdentity();
        tileOriginMatrix.rotateZ(0, 0, 0);
        tileOriginMatrix.translate(0, 0, 0);
        tileTexMatrix.setIdentity();
        // The identity tileTexMatrix is multiplied by the scale first and then by the origin
        // matrix.
        tileTexMatrix.multiply(tileScaleMatrix);
        tileTexMatrix.multiply(tileOriginMatrix);
        FloatBuffer buffer = tileTexMatrix.getBuffer();
        loc = getUniformLocation("matTileOriginAreaCSYS2TexCSYS");
        if (loc != -1) {
            GLES20.glUniformMatrix4fv(loc, 1, false, buffer);
        }

    }
}
