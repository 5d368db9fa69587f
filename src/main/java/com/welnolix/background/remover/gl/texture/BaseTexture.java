/*
 * Wraps one GL texture name, kept in a one-element array so it can be passed straight to
 * glGenTextures and glDeleteTextures. create generates the name with retries and then applies
 * filter and wrap params. bind and unbind switch the subclass's target. destroy deletes the name
 * but refuses while a RenderTarget is still recorded as attached. isCreated treats a name of 0 as
 * not created.
 */
package com.welnolix.background.remover.gl.texture;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.background.remover.gl.GlUtil;
import com.welnolix.background.remover.gl.RenderTarget;
import com.welnolix.background.remover.util.Logger;

import java.util.Arrays;

/**
 * 纹理封装类
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
abstract class BaseTexture implements TextureSource {
    protected final String tag = getClass().getSimpleName();
    //纹理句柄
    private final int[] texId = new int[]{0};
    /**
     * 挂载的帧缓冲
     */
    private RenderTarget attachedFrameBuffer;
    /**
     * 配置的参数
     */
    private TextureParams params;
    private final int[] previousTexId = new int[]{0};

    public void bind() {
        GLES20.glBindTexture(getTarget(), getTexId());
    }

    public void destroy() {
        // Does nothing on an uncreated texture. Otherwise callers must first call
        // attachFrameBuffer(null), or this throws and the name stays allocated.
        if (!isCreated()) {
            return;
        }
        if (getFrameBuffer() != null) {
            throw new IllegalStateException("texture has not detach from frame buf " + attachedFrameBuffer);
        }
        GLES20.glDeleteTextures(1, texId, 0);
        clearId();
    }

    public RenderTarget getFrameBuffer() {
        return attachedFrameBuffer;
    }

    public int getTexId() {
        return texId[0];
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when they are the same class and hold the same name. Because the
        // name changes on create and on destroy, so does hashCode, so an instance must not change
        // state while it is stored in a hash-based collection.
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            BaseTexture other = (BaseTexture) o;
            return Arrays.equals(texId, other.texId);
        }
        return false;
    }

    /**
     * 初始化纹理对象
     *
     * @param params 设定的纹理参数，get min mag wrap
     * @return true if success. 尝试100次()，如果还不行，就算了
     */
    public boolean create(TextureParams params) {
        // An existing texture returns true without applying the new params; call applyParams to
        // change them.
        if (isCreated()) {
            Log.e(tag, "init: has init");
            return true;
        }
        texId[0] = 0;
        int tryCount = 0;
        // Makes up to 100 glGenTextures calls. From the second try on, glFinish runs and, if the
        // name is still 0, the thread sleeps tryCount ms. The waits therefore grow 2, 3, … 100 ms,
        // about 5 s in total at worst, not counting glFinish.
        while (true) {
            if (texId[0] != 0 || tryCount >= 100) {
                break;
            }
            tryCount++;
            GLES20.glGenTextures(1, texId, 0);
            if (tryCount > 1) {
                Logger.debugLog(tag, "tryCreateTextureObj: " + texId[0] + "---------- tryCount: " + tryCount);
                long startTime = System.currentTimeMillis();
                GLES20.glFinish();
                Log.e(tag, "tryCreateTextureObj: cost: " + (System.currentTimeMillis() - startTime));
                if (texId[0] == 0) {
                    //需要认为sleep
                    try {
                        Thread.sleep(tryCount);
                    } catch (InterruptedException e) {
                        Log.e(tag, "tryCreateTextureObj: ", e);
                    }
                }
            }
        }
        // Diagnostics only: logs the current EGL context, surface and error; the result is still
        // decided below.
        if (texId[0] == 0) {
            Log.e(tag, "tryCreateTextureObj: " + texId[0]);
            EGLContext eglContext = EGL14.eglGetCurrentContext();
            EGLSurface currentSurface = EGL14.eglGetCurrentSurface(12379);
            GlUtil.checkGlError("AAA");
            Log.e(tag, "tryCreateTextureObj: " + EGL14.eglGetError() + " " + eglContext + " " + currentSurface);
        }
        final boolean result = texId[0] != 0;
        // If applying params raises a GL error, the name is cleared and false is returned, so
        // isCreated reports false afterwards.
        if (result) {
            applyParams(params);
            if (GlUtil.hasGlError(tag + " after init")) {
                clearId();
                return false;
            }
            return true;
        }
        Logger.debugLog(tag, "init: create texture obj fail");
        return false;
    }

    public boolean isCreated() {
        return texId[0] != 0;
    }

    protected void clearId() {
        texId[0] = 0;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(texId);
    }

    public void applyParams(TextureParams params) {
        // A null params falls back to the defaults, and that default object is what gets stored.
        if (params == null) {
            params = new TextureParams();
        }
        this.params = params;
        bind();
        //设置纹理参数
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                params.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                params.magFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                params.wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                params.wrapT);
        // The texture is unbound, which leaves the target bound to 0 rather than to whatever was
        // bound before the call.
        unbind();
    }

    /**
     * 挂载到fb 上
     */
    public void attachFrameBuffer(RenderTarget frameBuffer) {
        // Only records the reference. destroy checks it, so pass null here to detach before
        // destroying.
        attachedFrameBuffer = frameBuffer;
    }

    public void unbind() {
        GLES20.glBindTexture(getTarget(), 0);
    }

    @Override
    public String toString() {
        return "BaseTexture{" +
                "TAG='" + tag + '\'' +
                ", texId=" + Arrays.toString(texId) +
                ", attachingFrameBuf=" + attachedFrameBuffer +
                ", previousBindingTexId=" + Arrays.toString(previousTexId) +
                '}';
    }
}
