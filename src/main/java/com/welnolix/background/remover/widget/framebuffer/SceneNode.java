/*
 * Contract for a scene node: transform properties, visibility, a parent link, and an offscreen
 * render cache. A parent checks isCacheValid, calls ensureRenderCache when the cache is stale, and
 * then draws the target returned by getRenderCache. invalidate marks the content stale so that
 * this happens again on the next pass.
 */
package com.welnolix.background.remover.widget.framebuffer;

import com.welnolix.background.remover.gl.RenderTarget;

public interface SceneNode {
    void release();

    /**
     * Builds or refreshes the target returned by getRenderCache and renders the node's content
     * into it.
     */
    void ensureRenderCache();

    //绘制时是否开启抗锯齿（仅在旋转角不是90度倍数时生效）
    //default:false
    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setDebugName(String debugName);

    boolean isCacheValid();

    //当内容发生变化时调用
    void invalidate();

    boolean isVisible();

    float getWidth();

    void setWidth(float width);

    void setHeight(float height);

    float getHeight();

    //pivot设置渲染的旋转中心
    //default:0,0
    void setPivot(float x, float y);

    float getPivotX();

    float getPivotY();

    void setRotationX(float rotationX);

    float getRotationX();

    void setRotationY(float rotationY);

    float getRotationY();

    //绕Z轴旋转的角度
    void setRotationZ(float rotationZ);

    float getRotationZ();

    void setX(float x);

    void setY(float y);

    void setPosition(float x, float y);

    float getX();

    float getY();

    void setSize(float w, float h);

    SceneGroup getParent();

    void setParent(SceneGroup parent);

    void setFlipVertical(boolean flip);

    void setFlipHorizontal(boolean flip);

    /**
     * In RenderNode this is null before the first successful ensureRenderCache and after release.
     */
    RenderTarget getRenderCache();
}
