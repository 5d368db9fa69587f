/*
 * Models the canvas background as either a solid colour (type PURE_COLOR with pureColor) or an
 * image (type IMAGE with mediaInfo), plus visibility params and a blend mode name. Each
 * constructor sets type together with its matching source, and the no-argument one starts as a
 * transparent pure colour. Equality covers the base item fields and every field declared here,
 * while clone gives the copy its own VisibleParams but leaves mediaInfo and previewAreaF shared
 * with the original.
 */
package com.welnolix.background.remover.model.project.material;

import android.graphics.Color;

import androidx.annotation.IntDef;

import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class CanvasBg extends ItemBase implements CanVisible {
    @BgType
    public int type = BgType.PURE_COLOR;
    /**
     * Only meaningful while type is PURE_COLOR; the image constructor leaves it at TRANSPARENT.
     */
    public int pureColor = Color.TRANSPARENT;
    private MediaInfo mediaInfo;
    private VisibleParams visibleParams = new VisibleParams();

    public String blendMode = "Multiply";

    public CanvasBg() {
    }

    public CanvasBg(int id, int pureColor) {
        super(id);
        this.type = BgType.PURE_COLOR;
        this.pureColor = pureColor;
    }

    public CanvasBg(int id, MediaInfo mediaInfo) {
        super(id);
        this.type = BgType.IMAGE;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // blendMode and visibleParams of this object must be non-null, since equals is called on
        // them directly.
        CanvasBg canvasBg = (CanvasBg) o;
        // mediaInfo may be null on both sides, as for colour backgrounds without media, and then
        // counts as equal.
        return type == canvasBg.type && pureColor == canvasBg.pureColor
                && Objects.equals(mediaInfo, canvasBg.mediaInfo)
                && visibleParams.equals(canvasBg.visibleParams) && blendMode.equals(canvasBg.blendMode);
    }

    @JsonIgnore
    public AreaF getFixedPreviewAreaF() {
        // An explicit previewAreaF wins, otherwise the area inside visibleParams is used;
        // JsonIgnore keeps this derived value out of the serialized form.
        return previewAreaF != null ? previewAreaF : visibleParams.area;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public VisibleParams getVisibleParams() {
        return visibleParams;
    }

    @Override
    public int hashCode() {
        // Base fields are not hashed, yet objects equal under equals still hash alike, because
        // every field hashed here is also compared there.
        return Objects.hash(type, pureColor, mediaInfo, blendMode, visibleParams);
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setVisibleParams(VisibleParams visibleParams) {
        this.visibleParams = visibleParams;
    }

    @Override
    public String toString() {
        return "CanvasBg{" +
                "type=" + type +
                ", pureColor=" + pureColor +
                ", mediaInfo=" + mediaInfo +
                ", visibleParams=" + visibleParams +
                ", blendMode=" + blendMode;
    }

    @Override
    public CanvasBg clone() throws CloneNotSupportedException {
        CanvasBg clone = (CanvasBg) super.clone();
        // The clone's placement can then change without moving the original's.
        clone.visibleParams = new VisibleParams(visibleParams);
        return clone;
    }

    @IntDef({BgType.PURE_COLOR, BgType.IMAGE})
    public @interface BgType {
        int PURE_COLOR = 0;
        int IMAGE = 1;
    }
}
