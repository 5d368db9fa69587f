/*
 * Holds the brush settings of the eraser tool: the active mode, integer slider values, the current
 * touch point and a separate copy of the MediaInfo being edited. The getters turn the sliders into
 * working values, mostly through AppHelper.lerpPercent with the bounds declared here. The copy
 * constructor, copyValue and clone all give the copy its own PointF and MediaInfo, so later
 * changes to one instance's point or media never reach the other.
 */
package com.welnolix.background.remover.model.project.material.params;

import android.graphics.PointF;

import androidx.core.app.AppHelper;

import java.util.Objects;

public class EraserParams implements Cloneable {
    private static final String TAG = "EraserParams";
    public static final int ERASER = 0;// 擦除
    public static final int RESTORE = 1; //恢复
    public static final int SELECT = 2; //选中
    /**
     * mode starts at NONE, and setSafe leaves it unchanged.
     */
    public static final int NONE = 3;

    public static final float MIN_SIZE = 0.01f;
    /**
     * Bounds that getSizePreview passes to lerpPercent along with sizePro.
     */
    public static final float MAX_SIZE = 0.12f;
    public static final float MIN_OFFSET_PERCENT = 0.0f;

    public static final float MAX_OFFSET_PERCENT = 0.4f;
    public int mode = NONE;
    public PointF currP;
    public boolean isSmart = true;
    public boolean isReversing = false;
    public int hardnessPro = 70;
    public int sizePro = 35;
    public int alphaPro = 100;
    public int offsetPro = 0;
    public boolean needReset;
    public boolean enable = true;
    /**
     * getSize divides by this, so it must be non-zero for a finite size.
     */
    public float radiusScale = 1;
    public MediaInfo mediaInfo;
    public float ratio = 0;

    /**
     * Copies the media info so later edits to the source don't leak in; throws if source is
     * null.
     */
    public EraserParams(MediaInfo source) throws CloneNotSupportedException {
        mediaInfo = source.clone();
        // ratio is taken from source.fixedA() narrowed to float; every other field keeps its
        // default.
        ratio = (float) source.fixedA();
    }

    public EraserParams(EraserParams src) {
        // A null source leaves every default in place, with mediaInfo still null.
        if (src != null) {
            sizePro = src.sizePro;
            alphaPro = src.alphaPro;
            offsetPro = src.offsetPro;
            hardnessPro = src.hardnessPro;
            isSmart = src.isSmart;
            needReset = src.needReset;
            ratio = src.ratio;
            mode = src.mode;
            isReversing = src.isReversing;
            radiusScale = src.radiusScale;
            enable = src.enable;
            if (src.currP != null) {
                this.currP = new PointF(src.currP.x, src.currP.y);
            }

            try {
                // Needs a non-null src.mediaInfo; if cloning fails, the trace is printed and
                // mediaInfo stays null.
                this.mediaInfo = src.mediaInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }


    public void copyValue(EraserParams eraserParams) {
        // A null source is ignored, and this instance keeps all its values.
        if (eraserParams == null) {
            return;
        }

        sizePro = eraserParams.sizePro;
        alphaPro = eraserParams.alphaPro;
        offsetPro = eraserParams.offsetPro;
        hardnessPro = eraserParams.hardnessPro;
        isSmart = eraserParams.isSmart;
        ratio = eraserParams.ratio;
        mode = eraserParams.mode;
        enable = eraserParams.enable;
        needReset = eraserParams.needReset;
        isReversing = eraserParams.isReversing;
        radiusScale = eraserParams.radiusScale;
        // currP is copied or cleared to match the source, never shared.
        if (eraserParams.currP != null) {
            this.currP = new PointF(eraserParams.currP.x, eraserParams.currP.y);
        } else {
            this.currP = null;
        }
        try {
            // If cloning fails, the trace is printed and the previous mediaInfo is kept.
            this.mediaInfo = eraserParams.mediaInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    public void setSafe() {
        // Clears the in-progress stroke state and re-enables the tool, leaving slider values, mode
        // and media untouched.
        currP = null;
        isReversing = false;
        needReset = false;
        enable = true;
    }

    @Override
    public String toString() {
        return "EraserParams{" +
                "currP=" + currP +
                ", isSmart=" + isSmart +
                ", offsetPro=" + offsetPro +
                ", radiusScale=" + radiusScale +
                ", isReversing=" + isReversing +
                ", sizePro=" + sizePro +
                ", alphaPro=" + alphaPro +
                ", mediaInfo='" + mediaInfo +
                ", ratio=" + ratio +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EraserParams that = (EraserParams) o;
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0 for radiusScale and ratio;
        // mediaInfo must be non-null on this side.
        return mode == that.mode
                && isSmart == that.isSmart
                && isReversing == that.isReversing
                && hardnessPro == that.hardnessPro
                && sizePro == that.sizePro
                && alphaPro == that.alphaPro
                && offsetPro == that.offsetPro
                && needReset == that.needReset
                && enable == that.enable
                && Float.compare(that.radiusScale, radiusScale) == 0
                && Float.compare(that.ratio, ratio) == 0
                && Objects.equals(currP, that.currP)
                && mediaInfo.equals(that.mediaInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, currP, isSmart, isReversing, hardnessPro,
                sizePro, alphaPro, offsetPro, needReset, enable, radiusScale, ratio, mediaInfo);
    }

    @Override
    public EraserParams clone() {
        try {
            EraserParams clone = (EraserParams) super.clone();
            if (currP != null) {
                clone.currP = new PointF(currP.x, currP.y);
            }
            clone.mediaInfo = mediaInfo.clone();
            return clone;
        } catch (CloneNotSupportedException ignored) {
        }
        // Reached only when super.clone or mediaInfo.clone throws; the copy constructor then
        // builds the copy field by field.
        return new EraserParams(this);
    }

    public float getSizePreview() {
        return AppHelper.lerpPercent(sizePro, MIN_SIZE, MAX_SIZE);
    }

    public float getSize() {
        // For example, a preview size of 0.06 with radiusScale 2 gives 0.03.
        return getSizePreview() / radiusScale;
    }

    public float getHardness() {
        return AppHelper.lerpPercent(hardnessPro, 0, 1);
    }

    public float getOffset() {
        return AppHelper.lerpPercent(offsetPro, MIN_OFFSET_PERCENT, MAX_OFFSET_PERCENT);
    }

    public float getAlpha() {
        // alphaPro is read as a percentage, so 100 gives 1.0, which is returned unchanged because
        // it is above 0.3.
        float alpha = alphaPro / 100f;
        if (alpha > 0.3f) {
            return alpha;
        }
        // below 30% the alpha follows a cubic curve starting at 0.2
        float t = alpha / 0.3f;
        // With alphaPro 15, alpha is 0.15 and t is 0.5, giving about 0.0125 + 0.2 = 0.2125; at
        // alphaPro 30, t is 1 and the result is about 0.3, meeting the linear range without a
        // jump.
        return 0.099999994f * t * t * t + 0.2f;
    }

}
