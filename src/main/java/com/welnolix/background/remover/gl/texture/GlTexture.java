/*
 * A 2D texture that tracks its own width and height. allocate runs the base create, checks the
 * size against the device maximum, and reserves storage with glTexImage2D only when the size
 * changes. uploadBitmap then copies a Bitmap into that storage starting at the origin. Clearing
 * the name also zeroes the size, so a failed allocation or a destroy leaves isSizeValid false.
 */
package com.welnolix.background.remover.gl.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.utils.graphics.IntSize;

/**
 * 直接创建可以的纹理对象
 */
public class GlTexture extends BaseTexture implements TextureSource {
    @Override
    protected void clearId() {
        super.clearId();
        //清空尺寸
        size.width = size.height = 0;
    }

    private final IntSize size;

    public GlTexture() {
        size = new IntSize();
    }

    public int getHeight() {
        return size.height;
    }

    /**
     * The texture is created with the given params. If it already exists, create returns true and
     * storage is re-specified only when the size differs.
     */
    public boolean allocate(int width, int height, TextureParams params, int internalFormat, int format, int type) {
        boolean result = super.create(params);
        if (!result) {
            return false;
        }
        if (!super.isCreated()) {
            throw new IllegalStateException("has not initialized");
        }
        boolean resizeOk;
        int maxSize = GlUtil.queryMaxTextureSize(true);
        // Both sizes must be in 1..maxSize. For example, with maxSize 4096, both 4097x10 and 0x10
        // fail, and the texture object stays created with its previous size.
        if (width > maxSize || height > maxSize || width <= 0 || height <= 0) {
            Log.e("GlUtil", "checkSizeLimit: maxTextureSize:" + maxSize + "   w:" + width + " h:" + height);
            result = false;
            resizeOk = false;
        } else {
            result = true;
            resizeOk = true;
        }

        if (resizeOk) {
            // The same size returns true without calling glTexImage2D, so a different
            // internalFormat, format or type is not applied in that case.
            if (size.width == width && size.height == height) {
                result = true;
                Log.e(tag, "resize: size the same " + width + " " + height);
            } else {
                //大小变化
                size.width = width;
                size.height = height;
                super.bind();
                // Null data reserves storage without filling it, and the contents stay undefined
                // until something renders into them or uploads data.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, size.width, size.height,
                        0, format, type, null);
                super.unbind();
                // On a GL error clearId drops both the name and the size that was just stored, so
                // a later call starts from the not-created state.
                result = !GlUtil.hasGlError("texture init");
                if (!result) {
                    clearId();
                }
            }
        } else {
            Log.e(tag, "init: exceed size limit " + width + " " + height);
            result = false;
        }
        return result;
    }

    public boolean isSizeValid() {
        return size.width > 0 && size.height > 0;
    }

    /**
     * @return 纹理分辨率的字节，RGBA
     */
    public int getByteSize() {
        // Assumes 4 bytes per pixel whatever format was allocated; for example, 1920x1080 gives
        // 8,294,400.
        return size.width * 4 * size.height;
    }

    public IntSize getSize() {
        return size;
    }

    /**
     * 从bitmap 中传递数据信息
     */
    public void uploadBitmap(Bitmap bitmap) {
        if (!super.isCreated()) {
            return;
        }
        if (bitmap == null) {
            Log.e(tag, "uploadData: illegal args " + bitmap);
            return;
        }
        try {
            // Used only as a check: getType throws for a bitmap config it cannot map to GL, and
            // the upload is then skipped.
            GLUtils.getType(bitmap);
        } catch (Exception e) {
            Log.e(tag, "uploadData: ", e);
            return;
        }

        // A larger bitmap is only logged; the upload still runs.
        if (bitmap.getWidth() > size.width || bitmap.getHeight() > size.height) {
            Log.e(tag, "uploadData: warning bitmap size gt texture size bmSize[" + bitmap.getWidth() + ", " +
                    bitmap.getHeight() + "]" + ", texSize" + size);
        }
        //设定像素对齐方式为1字节
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        super.bind();
        // Writes at offset 0,0 into storage reserved by allocate; only isCreated is checked here,
        // not the size.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        super.unbind();
    }

    public int getWidth() {
        return size.width;
    }

    @Override
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
