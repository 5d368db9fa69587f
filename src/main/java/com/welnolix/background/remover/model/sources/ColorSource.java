/*
 * One colour choice with its unlock type. The colour comes either from an int or from a colour
 * string, and the string wins when set. colorType is kept out of JSON and defaults to 0 unless a
 * constructor or the setter gives it.
 */
package com.welnolix.background.remover.model.sources;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welnolix.background.remover.model.constImpl.UnlockType;

public class ColorSource{
    private int color;
    @JsonIgnore
    private int colorType = 0;
    private String colorStr;
    private int unlockType;

    @JsonIgnore
    public int getColor() {
        // A null string falls back to the int field. Otherwise Color.parseColor decodes it and
        // throws IllegalArgumentException when the string is not a colour it can parse.
        if (colorStr == null) {
            return color;
        }
        return Color.parseColor(colorStr);
    }

    public int getColorType() {
        return colorType;
    }

    @JsonIgnore
    public boolean isPro() {
        return unlockType == UnlockType.PRO;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public ColorSource() {
    }

    public ColorSource(int colorType, int color) {
        this.colorType = colorType;
        this.color = color;
    }

    public ColorSource(int colorType) {
        this.colorType = colorType;
    }
}
