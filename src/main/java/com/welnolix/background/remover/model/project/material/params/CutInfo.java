/*
 * Holds an integer crop rectangle as left, top, width and height, with helpers that read its
 * centre and scale it. It can travel in an Android Parcel, and it can be cloned or copied field by
 * field.
 */
package com.welnolix.background.remover.model.project.material.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CutInfo implements Parcelable, Cloneable {
    public int cutX, cutY;
    public int cutW, cutH;

    public CutInfo() {
    }

    public CutInfo(int cutX, int cutY, int cutW, int cutH) {
        this.cutX = cutX;
        this.cutY = cutY;
        this.cutW = cutW;
        this.cutH = cutH;
    }

    @JsonIgnore
    public int getCX() {
        // Integer division rounds the half width down: cutX 10 with cutW 5 gives 12.
        return cutX + cutW / 2;
    }

    @JsonIgnore
    public int getCY() {
        return cutY + cutH / 2;
    }

    public void scale(float scaleX, float scaleY) {
        // Each compound assignment casts back to int, truncating toward zero, so cutX 7 scaled by
        // 0.5 becomes 3; x and width are truncated separately, so the scaled right edge can drift
        // by a pixel.
        cutX *= scaleX;
        cutY *= scaleY;
        cutW *= scaleX;
        cutH *= scaleY;
    }

    public void scale(float s) {
        cutX *= s;
        cutY *= s;
        cutW *= s;
        cutH *= s;
    }

    public void setCutPos(int cutX, int cutY) {
        this.cutX = cutX;
        this.cutY = cutY;
    }

    public void setCutSize(int cutW, int cutH) {
        this.cutW = cutW;
        this.cutH = cutH;
    }

    @Override
    public String toString() {
        return "CutInfo{" +
                "cutX=" + cutX +
                ", cutY=" + cutY +
                ", cutW=" + cutW +
                ", cutH=" + cutH +
                '}';
    }

    protected CutInfo(Parcel in) {
        // Reads in the same order that writeToParcel writes; changing one order without the other
        // scrambles the fields.
        cutX = in.readInt();
        cutY = in.readInt();
        cutW = in.readInt();
        cutH = in.readInt();
    }

    public static final Creator<CutInfo> CREATOR = new Creator<CutInfo>() {
        @Override
        public CutInfo createFromParcel(Parcel in) {
            return new CutInfo(in);
        }

        @Override
        public CutInfo[] newArray(int size) {
            return new CutInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cutX);
        dest.writeInt(cutY);
        dest.writeInt(cutW);
        dest.writeInt(cutH);
    }

    @Override
    protected CutInfo clone() throws CloneNotSupportedException {
        return (CutInfo) super.clone();
    }

    public CutInfo(CutInfo src) {
        // A null source leaves all four values at zero.
        if (src != null) {
            cutX = src.cutX;
            cutY = src.cutY;
            cutW = src.cutW;
            cutH = src.cutH;
        }
    }
}
