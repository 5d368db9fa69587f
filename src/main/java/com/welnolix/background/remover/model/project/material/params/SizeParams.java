/*
 * Canvas size in pixels, together with a preset id where -1 marks a custom size. It is built from
 * a width and height, from another SizeParams or from a SizeSource; a null source leaves 0 by 0
 * with the custom id. Equality and hashCode use width, height and id together, while isSame
 * compares ids only and treats any two negative ids as matching.
 */
package com.welnolix.background.remover.model.project.material.params;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.model.sources.SizeSource;

import java.util.Objects;

/**
 * 画布尺寸
 */
public class SizeParams implements Cloneable{

    public int w;
    public int h;
    /**
     * 尺寸id，自定义尺寸为-1
     */
    public  int sizeId = -1;

    public SizeParams() {
    }

    public SizeParams(int w, int h) {
        this.w = w;
        this.h = h;
        sizeId = -1;
    }

    public SizeParams(SizeParams value) {
        if (value != null) {
            this.w = value.w;
            this.h = value.h;
            this.sizeId = value.sizeId;
        } else {
            // A null source leaves w and h at 0, which isNone reports.
            sizeId = -1;
        }
    }

    public SizeParams(SizeSource value) {
        if (value != null) {
            this.w = value.w;
            this.h = value.h;
            this.sizeId = value.id;
        } else {
            sizeId = -1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || SizeParams.class != obj.getClass()) {
            return false;
        }
        SizeParams sizeParams = (SizeParams) obj;
        return w == sizeParams.w &&
                h == sizeParams.h &&
                sizeId == sizeParams.sizeId;
    }

    @JsonIgnore
    public float getAspect() {
        // With h at 0 this is infinite or NaN rather than an exception, so callers can check
        // isNone first.
        return 1f * w / h;
    }

    @Override
    public int hashCode() {
        return Objects.hash(w, h, sizeId);
    }

    @JsonIgnore
    public boolean isCustomSize() {
        // Only exactly -1 counts here, while isSame accepts any negative id.
        return sizeId == -1;
    }

    @JsonIgnore
    public boolean isNone() {
        return w == 0 || h == 0;
    }

    public boolean isSame(SizeSource source) {
        if (source == null) {
            return false;
        }
        // Two custom sizes match even when their width and height differ.
        if (source.id < 0 && sizeId < 0) {
            //都是自定义
            return true;
        }
        return source.id == sizeId;
    }


    @Override
    public SizeParams clone() throws CloneNotSupportedException {

        // A shallow copy is complete because every field is a primitive.
        return (SizeParams) super.clone();
    }
}
