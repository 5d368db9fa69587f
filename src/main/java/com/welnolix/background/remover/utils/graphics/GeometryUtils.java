/*
 * Static float geometry helpers for point distance and angle, sizes derived from an area and a
 * width/height ratio or capped by a longest side, segment intersection, and the extremes of float
 * lists. Array-based results go into a caller-supplied array holding width then height.
 * Intersection first solves the two infinite lines from their slopes, then keeps the point only if
 * the tolerant range test puts it on both segments.
 */
package com.welnolix.background.remover.utils.graphics;

import android.graphics.PointF;

public final class GeometryUtils {
    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        final float d1 = x2 - x1;
        final float d2 = y2 - y1;
        return (float) Math.sqrt(d1 * d1 + d2 * d2);
    }

    /**
     * Result is in degrees from -180 to 180, measured from the positive x axis toward positive y.
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Height is sqrt(area / aspect) and width is height * aspect, each truncated to int; area 1200
     * with aspect 4/3 gives height 30, width 40.
     */
    public static IntSize sizeFromAreaAndAspect(int area, double aspect) {
        IntSize result = new IntSize();
        result.height = (int) Math.sqrt(area / aspect);
        result.width = (int) (result.height * aspect);
        return result;
    }

    /**
     * @param out    w h
     * @param area   范围内的最大面积
     * @param aspect 目标比例 w/h
     */
    public static void sizeForAreaKeepAspect(float[] out, float area, double aspect) {
        // Height is written first because width is derived from it; area 1200 with aspect 0.75
        // gives h 40, w 30.
        out[1] = (float) Math.sqrt(area / aspect);
        out[0] = (float) (out[1] * aspect);
    }

    /**
     * @param out    w h
     * @param maxLen 最大边距
     * @param w      原来w
     * @param h      原来h
     */
    public static void fitAspectWithin(float[] out, float maxLen, final float w, final float h) {
        float newW;
        float newH;
        float aspect = w * 1.0f / h;

        // Only shrinks: a size within maxLen on both sides comes back unchanged. Otherwise the
        // longer side becomes maxLen and the other follows the ratio, so 2000x1000 with maxLen
        // 1000 gives 1000x500; a square takes the else branch and gets maxLen on both sides.
        if (w > maxLen || h > maxLen) {
            if (w > h) {
                newW = maxLen;
                newH = newW / aspect;
            } else {
                newH = maxLen;
                newW = newH * aspect;
            }
        } else {
            newW = w;
            newH = h;
        }

        out[0] = newW;
        out[1] = newH;
    }

    // 范围
    private static boolean isBetween(final float a, final float b, final float c) {
        // True when c lies between a and b in either order, widened by 0.0001 at each end to
        // absorb float rounding in the computed point.
        return c >= a - 0.0001f && c <= b + 0.0001f ||
                c <= a + 0.0001f && c >= b - 0.0001f;
    }

    /**
     * Line1 A, B, Line2 C, D =>
     * 交点写入 result；平行、无交点或交点为 A 或 B 时返回 false
     */
    public static boolean lineIntersection(PointF result, PointF A, PointF B, PointF C, PointF D) {
        final float x1 = A.x;
        final float y1 = A.y;
        final float x2 = B.x;
        final float y2 = B.y;
        final float x3 = C.x;
        final float y3 = C.y;
        final float x4 = D.x;
        final float y4 = D.y;
        final float a = x1 - x2;
        final boolean verSlope1 = a == 0;
        final float c = x3 - x4;
        final boolean verSlope2 = c == 0;

        // A vertical segment has no finite slope, so Float.MAX_VALUE marks it; two vertical
        // segments then share that value and fall into the parallel check.
        final float r1 = verSlope1 ? Float.MAX_VALUE : (y1 - y2) / a;
        final float r2 = verSlope2 ? Float.MAX_VALUE : (y3 - y4) / c;

        if (r1 == r2) {
            // !!! parallel lines
            return false;
        }
        float x, y;
        // 边1平行y轴
        if (verSlope1) {
            if (verSlope2) {
                // !!! 都是平行y轴的线
                return false;
            }
            x = x1;
            if (r2 != 0) {
                y = (x - x4) * r2 + y4;
            } else {
                y = y3;
            }
        }
        // 边2平行y轴
        else if (verSlope2) {
            x = x3;
            if (r1 != 0) {
                y = (x - x2) * r1 + y2;
            } else {
                y = y1;
            }
        }
        // 边1平行x轴
        else if (r1 == 0) {
            y = y1;
            // Solves y = r2(x - x4) + y4 for x at y = y1.
            x = (y1 - y4) / r2 + x4;
        }
        // 边2平行x轴
        else if (r2 == 0) {
            y = y3;
            x = (y3 - y2) / r1 + x2;
        } else {
            // y = r1(x - x2) + y2
            // y = r2(x - x4) + y4
            x = (r1 * x2 - r2 * x4 + y4 - y2) / (r1 - r2);
            y = (x - x2) * r1 + y2;
        }
        // 交点必须同时落在两条线段上
        if (isBetween(x1, x2, x) && isBetween(y1, y2, y) &&
                isBetween(x3, x4, x) && isBetween(y3, y4, y)) {
            result.x = x;
            result.y = y;
            // Segments (0,0)-(2,2) and (0,2)-(2,0) have slopes 1 and -1 and meet at (1,1), giving
            // true. result is written before this test, so it still holds the point when the
            // crossing is exactly A or B and false is returned.
            return !(result.equals(A) || result.equals(B));
        }
        return false;
    }


    public static float max(float... eles) {
        // An empty argument list throws; otherwise a linear scan seeded with the first element.
        if (eles.length <= 0) {
            throw new IllegalArgumentException("eles empty");
        }
        float result = eles[0];
        for (int i = 1, len = eles.length; i < len; ++i) {
            final float e = eles[i];
            if (e > result) {
                result = e;
            }
        }
        return result;
    }

    public static float min(float... eles) {
        if (eles.length <= 0) {
            throw new IllegalArgumentException("eles empty");
        }
        float result = eles[0];
        for (int i = 1, len = eles.length; i < len; ++i) {
            final float e = eles[i];
            if (e < result) {
                result = e;
            }
        }
        return result;
    }

    /**
     * 向量 P1->P2 在 P1->P 方向上的有符号投影长度
     *
     * @param P1 起点
     * @param P2 被投影向量的终点
     * @param P  方向向量的终点
     * @return 投影长度
     */
    public static float pointLineDistance(PointF P1, PointF P2, PointF P) {
        final float px = P.x - P1.x;
        final float py = P.y - P1.y;
        // Dot product of P1->P2 with P1->P, divided by the length of P1->P; P1 (0,0), P2 (3,4), P
        // (1,0) gives 3. Negative when the vectors are more than 90 degrees apart, and NaN when P
        // equals P1.
        final double s = ((P2.y - P1.y) * py + (P2.x - P1.x) * px) / Math.abs(Math.hypot(px, py));
        return (float) s;
    }

}
