/*
 * Mutable box placement: top-left x, y, size w, h, an angle r in degrees and a pivot px, py,
 * serialized by Jackson without the scratch buffers. Setters return this so calls chain, and the
 * centre is derived from corner plus half size, so setting a centre has to follow any size change.
 * Scaling pushes corners and pivot through an Android Matrix and reads the box back; relativeTo
 * re-expresses an absolute child box in a parent's translated, rotated frame.
 */
package com.welnolix.background.remover.utils.graphics;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class Pos {
    public float x;
    public float y;
    public float w;
    public float h;
    public float r;
    public float px;
    public float py;

    /**
     * Scratch objects reused by scale and setAreaKeepAspect to avoid allocation; they are shared
     * by every call on the same instance and left out of copies, equals, hashCode and JSON.
     */
    @JsonIgnore
    public Matrix tempMat = new Matrix();
    @JsonIgnore
    private final float[] tempSize = new float[2];
    @JsonIgnore
    private final float[] tempCordsForScaling = new float[10];

    public Pos() {
    }

    public Pos(Pos other) {
        x = other.x;
        y = other.y;
        w = other.w;
        h = other.h;
        r = other.r;
        px = other.px;
        py = other.py;
    }

    public Pos move(float dx, float dy) {
        x += dx;
        y += dy;
        return this;
    }

    public float w() {
        return w;
    }

    /**
     * Integer accessors cast, which truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public int wi() {
        return (int) w;
    }

    public float h() {
        return h;
    }

    public int hi() {
        return (int) h;
    }

    public Pos setSize(float w, float h) {
        this.w = w;
        this.h = h;
        return this;
    }

    public float x() {
        return x;
    }

    public int xi() {
        return (int) x;
    }

    public float y() {
        return y;
    }

    public int yi() {
        return (int) y;
    }

    public Pos setPos(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float cx() {
        return x + w / 2.0f;
    }

    public int cxi() {
        return (int) cx();
    }

    public float cy() {
        return y + h / 2.0f;
    }

    public int cyi() {
        return (int) cy();
    }


    /**
     * Keeps the current w/h ratio, so h must be nonzero beforehand; 30x40 with area 4800 becomes
     * 60x80. The top-left corner stays put, so the centre shifts.
     */
    public Pos setAreaKeepAspect(float area) {
        if (area < 0) {
            throw new IllegalArgumentException("area->" + area);
        }
        GeometryUtils.sizeForAreaKeepAspect(tempSize, area, aspect());
        return setSize(tempSize[0], tempSize[1]);
    }

    public Pos setCenterPos(float cx, float cy) {
        // Reads the current w and h, so call it after setSize when changing both.
        x = cx - w / 2.0f;
        y = cy - h / 2.0f;
        return this;
    }

    public float area() {
        return w * h;
    }

    public float aspect() {
        return w * 1.0f / h;
    }

    public Pos rotate(float deltaDegrees) {
        r += deltaDegrees;
        return this;
    }

    public Pos r(float r) {
        this.r = r;
        return this;
    }

    public float px() {
        return px;
    }

    public Pos px(float px) {
        this.px = px;
        return this;
    }

    public float py() {
        return py;
    }

    public Pos py(float py) {
        this.py = py;
        return this;
    }

    public Pos setPivotPos(float px, float py) {
        this.px = px;
        this.py = py;
        return this;
    }

    public float r() {
        return r;
    }

    /**
     * Scaling about the stored pivot maps the pivot onto itself, so it stays put.
     */
    public Pos scale(float scaleX, float scaleY) {
        return scale(scaleX, scaleY, px(), py());
    }

    public Pos scale(float scaleX, float scaleY, float pivotX, float pivotY) {
        // Corners go clockwise from top-left, with the pivot in the last two slots so the same
        // transform moves it.
        tempCordsForScaling[0] = x;
        tempCordsForScaling[1] = y;

        tempCordsForScaling[2] = x + w();
        tempCordsForScaling[3] = y;

        tempCordsForScaling[4] = x + w();
        tempCordsForScaling[5] = y + h();

        tempCordsForScaling[6] = x;
        tempCordsForScaling[7] = y + h();

        tempCordsForScaling[8] = px();
        tempCordsForScaling[9] = py();

        tempMat.reset();
        tempMat.setScale(scaleX, scaleY, pivotX, pivotY);
        tempMat.mapPoints(tempCordsForScaling);

        // With no rotation the box stays axis-aligned, so new top-left plus mapped right and
        // bottom edges give the size; 10,10 20x20 scaled by 2 about 0,0 becomes 20,20 40x40. A
        // negative factor leaves w or h negative.
        x = tempCordsForScaling[0];
        y = tempCordsForScaling[1];

        w = tempCordsForScaling[2] - x;
        h = tempCordsForScaling[5] - y;

        px = tempCordsForScaling[8];
        py = tempCordsForScaling[9];

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so subclasses never equal a Pos; Float.compare treats NaN as equal to
        // itself and 0.0 and -0.0 as different, matching Objects.hash over boxed Floats.
        if (o == null || Pos.class != o.getClass()) {
            return false;
        }
        Pos pos = (Pos) o;
        return Float.compare(pos.x, x) == 0 && Float.compare(pos.y, y) == 0 && Float.compare(pos.w, w) == 0 &&
                Float.compare(pos.h, h) == 0 && Float.compare(pos.r, r) == 0 && Float.compare(pos.px, px)
                == 0 && Float.compare(pos.py, py) == 0;
    }

    /**
     * Copies the seven values, leaving this instance's scratch buffers and matrix untouched.
     */
    public void copyValue(Pos other) {
        x = other.x;
        y = other.y;
        w = other.w;
        h = other.h;
        r = other.r;
        px = other.px;
        py = other.py;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, w, h, r, px, py);
    }

    /**
     * 求子对象相对父对象，处于centerFX, centerFY处，在父对象中旋转rFR,相对父对象的pos
     *
     * @param result    结果Pos
     * @param centerFX  区块中心（父对象中）
     * @param centerFY  y同上
     * @param rFR       区块在父对象中的旋转
     * @param prtPX     父对象的中心（绝对坐标）
     * @param prtPY     y同上
     * @param childLX   子对象左上角（绝对坐标）
     * @param childLY   y同上
     * @param childLW   子对象宽
     * @param childLH   子对象高
     * @param childLRot 子对象的绝对角度（相对于的是0），顺时针为正
     */
    public static void relativeTo(Pos result, float centerFX, float centerFY, float rFR, float prtPX, float prtPY, float childLX, float childLY, float childLW, float childLH, float childLRot) {
        Matrix effectMat = new Matrix();
        Matrix tempMat = new Matrix();
        Matrix tempMat2 = new Matrix();

        float[] tempCords1 = new float[2];
        float[] tempCords2 = new float[2];
        float[] tempCords3 = new float[2];
        float[] tempCords4 = new float[2];

        // 父容器mat
        effectMat.reset();
        // Parent transform translates by the block centre, then rotates by rFR about the parent
        // centre; its inverse carries absolute points into the parent's frame.
        effectMat.postTranslate(centerFX, centerFY);
        effectMat.postRotate(rFR, prtPX, prtPY);
        effectMat.invert(tempMat);

        // 既然没有放缩，只需要取出左上角和两个旋转向量的坐标就行
        tempCords1[0] = childLX;
        tempCords1[1] = childLY;

        tempCords2[0] = childLX;
        tempCords2[1] = childLY + childLH;

        tempCords3[0] = childLX + childLW;
        tempCords3[1] = childLY;

        tempCords4[0] = childLX + childLW / 2;
        tempCords4[1] = childLY + childLH / 2;

        // 计算结果
        tempMat2.reset();
        // The child's own rotation about its centre runs first to get its true absolute corners,
        // then the inverse parent transform.
        tempMat2.postRotate(childLRot, childLX + childLW / 2, childLY + childLH / 2);
        tempMat2.postConcat(tempMat);
        tempMat2.mapPoints(tempCords1);
        tempMat2.mapPoints(tempCords2);
        tempMat2.mapPoints(tempCords3);
        tempMat2.mapPoints(tempCords4);

        // 计算最新的转换参数
        float newR = (float) Math.toDegrees(Math.atan2(tempCords3[1] - tempCords1[1], tempCords3[0] - tempCords1[0]));
        float newW = (float) Math.hypot(tempCords3[0] - tempCords1[0], tempCords3[1] - tempCords1[1]);
        float newH = (float) Math.hypot(tempCords1[0] - tempCords2[0], tempCords1[1] - tempCords2[1]);
        float newX = tempCords4[0];
        float newY = tempCords4[1];

        // Size goes before centre because setCenterPos subtracts half of w and h; result's pivot
        // keeps its old value.
        result.setSize(newW, newH).setCenterPos(newX, newY).r(newR);
    }

    @Override
    public String toString() {
        return "Pos{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                ", r=" + r +
                ", px=" + px +
                ", py=" + py +
                '}';
    }
}
