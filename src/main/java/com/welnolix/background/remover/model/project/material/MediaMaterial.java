/*
 * Extends a placed material with the MediaInfo it draws from, read and replaced through the
 * BasedOnMediaFile methods. Equality and hashing add mediaInfo to the inherited fields, and clone
 * copies mediaInfo on top of the VisibleParams copy made by the parent class.
 */
package com.welnolix.background.remover.model.project.material;

import com.welnolix.background.remover.model.project.material.features.BasedOnMediaFile;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;

import java.util.Objects;

/**
 * 所有基于媒体资源的材质的基类
 */
public abstract class MediaMaterial extends MaterialBase implements BasedOnMediaFile {
    public MediaInfo mediaInfo;

    public MediaMaterial() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MediaMaterial that = (MediaMaterial) o;
        // Null mediaInfo on both sides counts as equal.
        return Objects.equals(mediaInfo, that.mediaInfo);
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mediaInfo);
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaMaterial(int id, int layerIndex) {
        super(id, layerIndex);
    }

    public MediaMaterial(int id, int layerIndex, MediaInfo mediaInfo) {
        super(id, layerIndex);
        // Goes through the overridable setter, so a subclass override of setMediaInfo runs here,
        // before that subclass's own field initializers and constructor body.
        this.setMediaInfo(mediaInfo);
    }

    @Override
    public MediaMaterial clone() throws CloneNotSupportedException {
        MediaMaterial clone = (MediaMaterial) super.clone();
        // The clone gets its own media info, so editing its crop leaves this material's alone.
        clone.mediaInfo = mediaInfo == null ? null : mediaInfo.clone();
        return clone;
    }
}
