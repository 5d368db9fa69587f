/*
 * Display settings of one item on the canvas: its area, rx and ry, horizontal and vertical flips,
 * and opacity on a 0 to 100 scale. Both copy paths build a new AreaF from the source area, so the
 * two objects never share one area instance. Equality compares all six fields and matches
 * hashCode.
 */
package com.welnolix.background.remover.model.project.material.params;

import com.welnolix.background.remover.utils.graphics.AreaF;

import java.util.Objects;

/**
 * 可调整的参数
 * - 画布区域
 * - 翻转
 * - 透明度
 */
public class VisibleParams {

    private static final String TAG = "VisibleParam";
    /**
     * 显示区域
     */
    public AreaF area;
    public float rx;
    public float ry;
    /**
     * 是否水平翻转
     */
    public boolean hFlip;
    /**
     * 是否纵向翻转
     */
    public boolean vFlip;
    /**
     * 不透明度，默认100
     */
    public float opacity;

    public VisibleParams() {
        area = new AreaF();
        ry = 0;
        rx = 0;
        this.vFlip = false;
        this.hFlip = false;
        opacity = 100;

    }

    public VisibleParams(VisibleParams value) {
        if (value != null) {
            // Copies the area into a new instance so later edits to either object's area stay
            // separate.
            this.area = new AreaF(value.area);
            this.rx = value.rx;
            this.ry = value.ry;
            this.hFlip = value.hFlip;
            this.vFlip = value.vFlip;
            this.opacity = value.opacity;
        } else {
            // A null source gives a fresh area, but opacity then stays at the Java default of 0
            // instead of the no-argument default of 100.
            area = new AreaF();
        }
    }


    /**
     * Overwrites this object in place from the source; a null source changes nothing.
     */
    public void copyValue(VisibleParams object) {
        if (object != null) {
            this.area = new AreaF(object.area);
            this.rx = object.rx;
            this.ry = object.ry;
            this.hFlip = object.hFlip;
            this.vFlip = object.vFlip;
            this.opacity = object.opacity;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || VisibleParams.class != object.getClass()) {
            return false;
        }
        VisibleParams visibleParams = (VisibleParams) object;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, in line with
        // hashCode's boxed Float values.
        return Float.compare(visibleParams.rx, rx) == 0 &&
                Float.compare(visibleParams.ry, ry) == 0 &&
                hFlip == visibleParams.hFlip &&
                vFlip == visibleParams.vFlip &&
                Float.compare(visibleParams.opacity, opacity) == 0 &&
                area.equals(visibleParams.area);
    }

    @Override
    public int hashCode() {
        return Objects.hash(area, rx, ry, hFlip, vFlip, opacity);
    }
}
