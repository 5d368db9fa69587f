/*
 * Models a rectangle that is rotated about its own centre and keeps two derived values up to date:
 * the four rotated corners in crds, and the axis-aligned box around them in outX/outY/outW/outH.
 * Every mutator writes x, y, w, h or r and then calls calcOtherProps, which runs calcCrds and then
 * calcOut, so the derived fields follow the geometry. The static helpers build on this. relativeTo
 * re-expresses one area in another's rotated frame. isFullyCoveredBy tests corners with contains.
 * The two ...ToFullyCoverTargetAreaF methods first project the inner area's corners onto the outer
 * area's edges, then grow or shift the outer area.
 */
package com.welnolix.background.remover.utils.graphics;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;

/**
 * The fields are public, so code that writes x, y, w, h or r directly must call calcOtherProps
 * afterwards. The no-arg constructor leaves crds and out* at zero until some mutator or
 * calcOtherProps runs.
 */
public final class AreaF {
    /**
     * These static scratch matrices and arrays are shared by every relativeTo call and overwritten
     * each time, so calls must not overlap across threads.
     */
    public static Matrix tempRelativeMat = new Matrix();
    public static Matrix tempRelativeReverseMat = new Matrix();
    public static final float[] tempPosLeftTop = new float[2];
    public static final float[] tempPosLeftBottom = new float[2];
    public static final float[] tempPosRightTop = new float[2];
    public static final float[] tempPosCenterPos = new float[2];
    public static final Matrix tempModelMat = new Matrix();

    /**
     * Expresses {@code s} in the frame of {@code e} (translated to e's position and rotated by e's angle
     * around the given pivot) and writes the result into {@code result}.
     */
    public static void relativeTo(AreaF result, AreaF e, AreaF s, float positionOfX, float positionOfY) {
        // calc relative Region mat.
        tempRelativeMat.reset();
        // This builds e's frame: translate to e's top-left, then rotate by e.r about the caller's
        // pivot. The inverse then maps world points into that frame. For example, with e at
        // (10,20), r 0, and s at (15,25) with size 4x2 and r 0, the mapped corners are LT (5,5),
        // RT (9,5) and LB (5,7), with centre (7,6). The result is w 4, h 2, r 0 and position
        // (5,5).
        tempRelativeMat.postTranslate(e.x(), e.y());
        tempRelativeMat.postRotate(e.r(), positionOfX, positionOfY);
        tempRelativeMat.invert(tempRelativeReverseMat);
        // map.
        tempPosLeftTop[0] = s.x();
        tempPosLeftTop[1] = s.y();
        tempPosLeftBottom[0] = s.x();
        tempPosLeftBottom[1] = s.y() + s.h();
        tempPosRightTop[0] = s.x() + s.w();
        tempPosRightTop[1] = s.y();
        tempPosCenterPos[0] = s.cx();
        tempPosCenterPos[1] = s.cy();
        tempModelMat.reset();
        // s's own rotation about its centre is applied first, so the points fed to the inverse are
        // s's true on-screen corners and not its unrotated ones.
        tempModelMat.postRotate(s.r(), s.cx(), s.cy());
        tempModelMat.postConcat(tempRelativeReverseMat);
        tempModelMat.mapPoints(tempPosLeftTop);
        tempModelMat.mapPoints(tempPosLeftBottom);
        tempModelMat.mapPoints(tempPosRightTop);
        tempModelMat.mapPoints(tempPosCenterPos);
        // calc width and height and angle.
        float r = (float) Math.toDegrees(Math.atan2(tempPosRightTop[1] - tempPosLeftTop[1], tempPosRightTop[0] - tempPosLeftTop[0]));
        float w = (float) Math.hypot(tempPosRightTop[0] - tempPosLeftTop[0], tempPosRightTop[1] - tempPosLeftTop[1]);
        float h = (float) Math.hypot(tempPosLeftTop[0] - tempPosLeftBottom[0], tempPosLeftTop[1] - tempPosLeftBottom[1]);
        // apply to result.
        result.setSize(w, h);
        result.setCenterPos(tempPosCenterPos[0], tempPosCenterPos[1]);
        result.r(r);
    }

    public float[] crds = new float[8]; // left-top right-top right-bottom left-bottom
    /**
     * x and y are the top-left of the unrotated rectangle. r is in degrees, and every rotation in
     * this class pivots on the centre (x + w/2, y + h/2).
     */
    public float x, y, w, h, r;
    // axis-aligned bounding box of the rotated area
    public float outX, outY, outW, outH;

    public float area() {
        return w * h;
    }

    /**
     * The division is in double, so h == 0 gives Infinity for a positive w, or NaN when w is also
     * 0.
     */
    public double aspect() {
        return w * 1d / h;
    }

    /**
     * The corners are written clockwise from the top-left of the unrotated box, then all four are
     * rotated together by r around the centre. The instance tempMat is reused here, which is why
     * each user of tempMat sets it afresh.
     */
    public void calcCrds() {
        crds[0] = x;
        crds[1] = y;
        crds[2] = x + w;
        crds[3] = y;
        crds[4] = x + w;
        crds[5] = y + h;
        crds[6] = x;
        crds[7] = y + h;
        // rotate.
        tempMat.reset();
        tempMat.setRotate(r, x + w / 2, y + h / 2);
        tempMat.mapPoints(crds);
    }

    /**
     * This reads crds, so calcCrds must have run for the current geometry first. calcOtherProps
     * keeps that order.
     */
    public void calcOut() {
        outX = GeometryUtils.min(crds[0], crds[2], crds[4], crds[6]);
        outY = GeometryUtils.min(crds[1], crds[3], crds[5], crds[7]);
        outW = GeometryUtils.max(crds[0], crds[2], crds[4], crds[6]) - outX;
        outH = GeometryUtils.max(crds[1], crds[3], crds[5], crds[7]) - outY;
    }

    public void calcOtherProps() {
        calcCrds();
        calcOut();
    }

    /**
     * The area fills the container at aspect a and overflows in one dimension, centred. For a
     * 100x100 container and a = 2, the result is h = 100, w = 200, x = -50, y = 0. r is left as is
     * and is still applied to crds.
     */
    public AreaF centerCrop(float containerW, float containerH, double a) {
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(a) || a <= 0d) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + a);
        }
        if (a > containerW * 1d / containerH) {
            y = 0;
            h = containerH;
            w = (float) (h * a);
            x = (containerW - w) / 2f;
        } else {
            x = 0;
            w = containerW;
            h = (float) (w / a);
            y = (containerH - h) / 2f;
        }

        calcOtherProps();
        return this;
    }

    public float cx() {
        return x + w / 2f;
    }

    public int cxi() {
        return (int) cx();
    }

    public float cy() {
        return y + h / 2f;
    }

    public int cyi() {
        return (int) cy();
    }

    /**
     * The area fits inside the container at aspect a, centred in the spare dimension. For a
     * 100x100 container and a = 2, the result is w = 100, h = 50, x = 0, y = 25. Like centerCrop,
     * it throws on a non-positive size or aspect, or on NaN.
     */
    public AreaF fitCenter(float containerW, float containerH, double a) {
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(a) || a <= 0d) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + a);
        }
        if (a > containerW * 1d / containerH) {
            x = 0;
            w = containerW;
            h = (float) (w / a);
            y = (containerH - h) / 2f;
        } else {
            y = 0;
            h = containerH;
            w = (float) (h * a);
            x = (containerW - w) / 2f;
        }
        calcOtherProps();
        return this;
    }

    public float h() {
        return h;
    }

    public int hi() {
        return (int) h;
    }

    @JsonIgnore
    public Matrix tempMat = new Matrix();

    /**
     * The test point is rotated by -r about the centre, which undoes the area's rotation, and is
     * then checked against the unrotated box with inclusive edges. tempP and tempMat are
     * overwritten on every call.
     */
    public boolean contains(float _x, float _y) {
        tempP[0] = _x;
        tempP[1] = _y;
        tempMat.reset();
        tempMat.setRotate(-r, cx(), cy());
        tempMat.mapPoints(tempP);
        return tempP[0] >= x() && tempP[0] <= (x() + w())
                && tempP[1] >= y() && tempP[1] <= (y() + h());
    }

    /**
     * setPos recomputes the corners and the bounding box, so both follow the move.
     */
    public AreaF move(float dx, float dy) {
        setPos(x + dx, y + dy);

        return this;
    }

    /**
     * This checks only the axis-aligned bounding box, inclusive, so points in the box's corners
     * outside a rotated area still return true. The out* fields must be current.
     */
    public boolean outContains(float _x, float _y) {
        return _x >= outX() && _x <= (outX() + outW()) && _y >= outY() && _y <= (outY() + outH());
    }

    public float outH() {
        return outH;
    }

    @JsonIgnore
    public final float[] tempSize = new float[2];
    @JsonIgnore
    public final float[] tempCordsForScaling = new float[8];

    public float outW() {
        return outW;
    }

    public float outX() {
        return outX;
    }

    public float outY() {
        return outY;
    }

    /**
     * This sets an absolute angle, while rotate adds to it. Neither wraps the value into a 0–360
     * range.
     */
    public AreaF r(float r) {
        this.r = r;
        calcOtherProps();
        return this;
    }

    public AreaF rotate(float d) {
        r += d;
        calcOtherProps();
        return this;
    }

    public AreaF scale(float sx, float sy) {
        return scale(sx, sy, cx(), cy());
    }

    public float r() {
        return r;
    }

    /**
     * This keeps the current aspect and top-left (not the centre) while resizing to the requested
     * area. Zero is accepted; only negative areas throw.
     */
    public AreaF setAreaKeepAspect(float finalArea) {
        if (finalArea < 0) {
            throw new IllegalArgumentException("area->" + finalArea);
        }
        GeometryUtils.sizeForAreaKeepAspect(tempSize, finalArea, aspect());
        return setSize(tempSize[0], tempSize[1]);
    }

    /**
     * Only the unrotated corners are scaled about the pivot, and r is kept. For x = 0, y = 0, w =
     * 10, h = 4 scaled by 2 about (5,2), the result is x = -5, y = -2, w = 20, h = 8, with the
     * centre unchanged.
     */
    public AreaF scale(float sx, float sy, float positionX, float positionY) {
        // param.
        tempCordsForScaling[0] = x;
        tempCordsForScaling[1] = y;
        tempCordsForScaling[2] = x + w();
        tempCordsForScaling[3] = y;
        tempCordsForScaling[4] = x + w();
        tempCordsForScaling[5] = y + h();
        tempCordsForScaling[6] = x;
        tempCordsForScaling[7] = y + h();
        // scale.
        tempMat.reset();
        tempMat.setScale(sx, sy, positionX, positionY);
        tempMat.mapPoints(tempCordsForScaling);
        // reset.
        x = tempCordsForScaling[0];
        y = tempCordsForScaling[1];
        w = tempCordsForScaling[2] - x;
        h = tempCordsForScaling[5] - y;
        calcOtherProps();
        return this;
    }

    /**
     * This uses the current w and h, so change the size before centring.
     */
    public AreaF setCenterPos(float cx, float cy) {
        setPos(cx - w / 2f, cy - h / 2f);
        return this;
    }

    public AreaF setPos(float x, float y) {
        this.x = x;
        this.y = y;

        calcOtherProps();
        return this;
    }

    public AreaF setSize(float w, float h) {
        this.w = w;
        this.h = h;

        calcOtherProps();
        return this;
    }

    // resize to the given aspect, keeping area and center pos.
    public AreaF setSizeWithAspectKeepAreaAndCenterPos(float finalAspect) {
        if (finalAspect < 0) {
            throw new IllegalArgumentException("aspect->" + finalAspect);
        }
        GeometryUtils.sizeForAreaKeepAspect(tempSize, area(), finalAspect);
        // The centre is captured before setSize because setSize keeps the top-left, which would
        // otherwise move the centre.
        float cx = cx(), cy = cy();
        setSize(tempSize[0], tempSize[1]);
        setCenterPos(cx, cy);
        return this;
    }

    @JsonIgnore
    public final float[] tempP = new float[2];

    public AreaF() {
    }

    /**
     * The out* values are copied, but calcOtherProps then recomputes crds and out* from the copied
     * x, y, w, h and r.
     */
    public AreaF(AreaF from) {
        this.x = from.x;
        this.y = from.y;
        this.w = from.w;
        this.h = from.h;
        this.r = from.r;
        this.outX = from.outX;
        this.outY = from.outY;
        this.outW = from.outW;
        this.outH = from.outH;
        calcOtherProps();
    }

    @Override
    public String toString() {
        return "Area{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + w +
                ", height=" + h +
                ", r=" + r +
                '}';
    }

    public float w() {
        return w;
    }

    public int wi() {
        return (int) w;
    }

    /**
     * This does the same as the copy constructor but on an existing instance, and returns it for
     * chaining.
     */
    public AreaF copyValue(AreaF from) {
        this.x = from.x;
        this.y = from.y;
        this.w = from.w;
        this.h = from.h;
        this.r = from.r;
        this.outX = from.outX;
        this.outY = from.outY;
        this.outW = from.outW;
        this.outH = from.outH;
        calcOtherProps();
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

    /**
     * This makes this area the unrotated union of the bounding boxes of every area in the list.
     * For boxes (0,0,10,10) and (5,-5,10,10), the result is x = 0, y = -5, w = 15, h = 15. It
     * throws on a null or empty list and relies on each item's out* being current.
     */
    public void outRectOf(List<AreaF> positions) {
        if (positions != null && positions.size() > 0) {
            // the running max starts at the lowest float, the running min at the highest float
            float maxX = -Float.MAX_VALUE,
                    maxY = -Float.MAX_VALUE;
            x = Float.MAX_VALUE;
            y = Float.MAX_VALUE;
            for (AreaF center : positions) {
                x = x < center.outX() ? x : center.outX();
                y = y < center.outY() ? y : center.outY();
                maxX = maxX > center.outX() + center.outW() ? maxX : center.outX() + center.outW();
                maxY = maxY > center.outY() + center.outH() ? maxY : center.outY() + center.outH();
            }

            w = maxX - x;
            h = maxY - y;
            r = 0;
            calcOtherProps();
        } else {
            throw new IllegalArgumentException("args empty");
        }
    }

    /**
     * Both shapes are rectangles and so convex, which means having all four of area's rotated
     * corners inside target places the whole of area inside it. area.crds must be current.
     */
    public static boolean isFullyCoveredBy(AreaF area, AreaF target) {
        return target.contains(area.crds[0], area.crds[1]) &&
                target.contains(area.crds[2], area.crds[3]) &&
                target.contains(area.crds[4], area.crds[5]) &&
                target.contains(area.crds[6], area.crds[7]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required. The five geometry fields are compared with
        // AppHelper.nearlyEqual, while crds and out* are ignored.
        if (o == null || AreaF.class != o.getClass()) return false;
        final AreaF other = (AreaF) o;
        return androidx.core.app.AppHelper.nearlyEqual(other.x, x) &&
                androidx.core.app.AppHelper.nearlyEqual(other.y, y) &&
                androidx.core.app.AppHelper.nearlyEqual(other.w, w) &&
                androidx.core.app.AppHelper.nearlyEqual(other.h, h) &&
                androidx.core.app.AppHelper.nearlyEqual(other.r, r);
    }

    @Override
    public int hashCode() {
        // This hashes the same five fields as equals, using their boxed Float values.
        return Arrays.hashCode(new Object[]{x, y, w, h, r});
    }

    /**
     * This grows traActiveFace uniformly about its centre until faceReal's corners fit, and it
     * never shrinks it. Because the scale is uniform and pivots on the centre, scaling the
     * unrotated box and re-rotating it equals scaling the rotated shape about the same centre.
     */
    public static void scaleToFullyCoverTargetAreaF(AreaF traActiveFace, AreaF faceReal) {
        if (isFullyCoveredBy(faceReal, traActiveFace)) return;
        // 现在要缩放traActiveFace, 使traActiveFace完全包住face.
        final PointF traActiveFaceCenter = new PointF(traActiveFace.cx(), traActiveFace.cy());
        final PointF p1 = new PointF(traActiveFace.crds[0], traActiveFace.crds[1]);
        final PointF p2 = new PointF(traActiveFace.crds[2], traActiveFace.crds[3]);
        final PointF p3 = new PointF(traActiveFace.crds[4], traActiveFace.crds[5]);
        final PointF p4 = new PointF(traActiveFace.crds[6], traActiveFace.crds[7]);
        final PointF p1p = new PointF(faceReal.crds[0], faceReal.crds[1]);
        final PointF p2p = new PointF(faceReal.crds[2], faceReal.crds[3]);
        final PointF p3p = new PointF(faceReal.crds[4], faceReal.crds[5]);
        final PointF p4p = new PointF(faceReal.crds[6], faceReal.crds[7]);

        PointF newP1p = new PointF(),
                newP2p = new PointF(),
                newP3p = new PointF(),
                newP4p = new PointF();
        boolean[] suc = new boolean[4];
        // These are the edges of traActiveFace in crds order: top, right, bottom, left before
        // rotation.
        final PointF[][] boundsPs = new PointF[][]{
                {p1, p2},
                {p2, p3},
                {p3, p4},
                {p4, p1}};
        // For each corner of faceReal, the ray from traActiveFace's centre through that corner is
        // intersected with the edges in order. The first edge for which lineIntersection reports
        // success supplies the point written into newP1p.
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[0] = GeometryUtils.lineIntersection(newP1p,
                    ps[0], ps[1], traActiveFaceCenter, p1p);
            if (suc[0]) {
                break;
            }
        }
        // A corner with no intersection is dropped from the scale calculation, because a null
        // point is skipped below.
        if (!suc[0]) newP1p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[1] = GeometryUtils.lineIntersection(newP2p,
                    ps[0], ps[1], traActiveFaceCenter, p2p);
            if (suc[1]) {
                break;
            }
        }
        if (!suc[1]) newP2p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[2] = GeometryUtils.lineIntersection(newP3p,
                    ps[0], ps[1], traActiveFaceCenter, p3p);
            if (suc[2]) {
                break;
            }
        }
        if (!suc[2]) newP3p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[3] = GeometryUtils.lineIntersection(newP4p,
                    ps[0], ps[1], traActiveFaceCenter, p4p);
            if (suc[3]) {
                break;
            }
        }
        if (!suc[3]) newP4p = null;
        // 得到四个点分别对应的scale.
        float targetS = 1f;
        if (newP1p != null) {
            final float distOfNewP1p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                    traActiveFaceCenter.y,
                    p1p.x,
                    p1p.y),
                    distOfNewPP1p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                            traActiveFaceCenter.y,
                            newP1p.x,
                            newP1p.y);
            targetS = Math.max(targetS, distOfNewP1p / distOfNewPP1p);
        }
        if (newP2p != null) {
            final float distOfNewP2p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                    traActiveFaceCenter.y,
                    p2p.x,
                    p2p.y),
                    distOfNewPP2p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                            traActiveFaceCenter.y,
                            newP2p.x,
                            newP2p.y);
            targetS = Math.max(targetS, distOfNewP2p / distOfNewPP2p);
        }
        if (newP3p != null) {
            final float distOfNewP3p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                    traActiveFaceCenter.y,
                    p3p.x,
                    p3p.y),
                    distOfNewPP3p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                            traActiveFaceCenter.y,
                            newP3p.x,
                            newP3p.y);
            targetS = Math.max(targetS, distOfNewP3p / distOfNewPP3p);
        }
        if (newP4p != null) {
            final float distOfNewP4p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                    traActiveFaceCenter.y,
                    p4p.x,
                    p4p.y),
                    distOfNewPP4p = GeometryUtils.distanceBetween(traActiveFaceCenter.x,
                            traActiveFaceCenter.y,
                            newP4p.x,
                            newP4p.y);
            targetS = Math.max(targetS, distOfNewP4p / distOfNewPP4p);
        }
        // scale.
        traActiveFace.scale(targetS, targetS, traActiveFace.cx(), traActiveFace.cy());
    }

    /**
     * This shifts traActiveFace along the direction from its centre towards faceReal's centre,
     * without scaling. It first finds the same edge intersections as scaleToFullyCoverTargetAreaF.
     */
    public static void moveToFullyCoverTargetAreaF(AreaF traActiveFace, AreaF faceReal) {
        if (isFullyCoveredBy(faceReal, traActiveFace)) return;
        // 现在要移动traActiveFace, 使traActiveFace完全包住face.
        final PointF traActiveFaceCenter = new PointF(traActiveFace.cx(), traActiveFace.cy());
        final PointF faceCenter = new PointF(faceReal.cx(), faceReal.cy());
        final PointF p1 = new PointF(traActiveFace.crds[0], traActiveFace.crds[1]);
        final PointF p2 = new PointF(traActiveFace.crds[2], traActiveFace.crds[3]);
        final PointF p3 = new PointF(traActiveFace.crds[4], traActiveFace.crds[5]);
        final PointF p4 = new PointF(traActiveFace.crds[6], traActiveFace.crds[7]);
        final PointF p1p = new PointF(faceReal.crds[0], faceReal.crds[1]);
        final PointF p2p = new PointF(faceReal.crds[2], faceReal.crds[3]);
        final PointF p3p = new PointF(faceReal.crds[4], faceReal.crds[5]);
        final PointF p4p = new PointF(faceReal.crds[6], faceReal.crds[7]);

        PointF newP1p = new PointF(),
                newP2p = new PointF(),
                newP3p = new PointF(),
                newP4p = new PointF();
        boolean[] suc = new boolean[4];
        final PointF[][] boundsPs = new PointF[][]{
                {p1, p2},
                {p2, p3},
                {p3, p4},
                {p4, p1}};
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[0] = GeometryUtils.lineIntersection(newP1p,
                    ps[0], ps[1], traActiveFaceCenter, p1p);
            if (suc[0]) {
                break;
            }
        }
        if (!suc[0]) newP1p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[1] = GeometryUtils.lineIntersection(newP2p,
                    ps[0], ps[1], traActiveFaceCenter, p2p);
            if (suc[1]) {
                break;
            }
        }
        if (!suc[1]) newP2p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[2] = GeometryUtils.lineIntersection(newP3p,
                    ps[0], ps[1], traActiveFaceCenter, p3p);
            if (suc[2]) {
                break;
            }
        }
        if (!suc[2]) newP3p = null;
        for (int i = 0; i < 4; i++) {
            PointF[] ps = boundsPs[i];
            suc[3] = GeometryUtils.lineIntersection(newP4p,
                    ps[0], ps[1], traActiveFaceCenter, p4p);
            if (suc[3]) {
                break;
            }
        }
        if (!suc[3]) newP4p = null;
        // 计算点move的向量.
        float maxDist = Float.MIN_VALUE;
        if (newP1p != null) {
            final float distOfNewP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                    p1p,
                    faceCenter),
                    distOfNewPP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                            newP1p,
                            faceCenter);
            maxDist = Math.max(maxDist, distOfNewP1p - distOfNewPP1p);
        }
        if (newP2p != null) {
            final float distOfNewP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                    p2p,
                    faceCenter),
                    distOfNewPP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                            newP2p,
                            faceCenter);
            maxDist = Math.max(maxDist, distOfNewP1p - distOfNewPP1p);
        }
        if (newP3p != null) {
            final float distOfNewP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                    p3p,
                    faceCenter),
                    distOfNewPP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                            newP3p,
                            faceCenter);
            maxDist = Math.max(maxDist, distOfNewP1p - distOfNewPP1p);
        }
        if (newP4p != null) {
            final float distOfNewP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                    p4p,
                    faceCenter),
                    distOfNewPP1p = GeometryUtils.pointLineDistance(traActiveFaceCenter,
                            newP4p,
                            faceCenter);
            maxDist = Math.max(maxDist, distOfNewP1p - distOfNewPP1p);
        }
        // move.
        final double angle = Math.atan2(faceCenter.y - traActiveFaceCenter.y, faceCenter.x - traActiveFaceCenter.x);
        traActiveFace.move((float) Math.cos(angle) * maxDist, (float) Math.sin(angle) * maxDist);
    }
}
