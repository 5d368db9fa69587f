/*
 * Adds a layer index and visibility params to the base item for materials placed on the canvas.
 * Equality and hashing extend the base versions with both fields, and clone gives the copy its own
 * VisibleParams, so changing its placement leaves the source where it was. The preview area comes
 * from previewAreaF when set, otherwise from the area in the visibility params.
 */
package com.welnolix.background.remover.model.project.material;

import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * 所有有位置属性和大小属性的材质的基类
 */
public abstract class MaterialBase extends ItemBase implements CanVisible {
    public int layerIndex;
    private VisibleParams visibleParams = new VisibleParams();

    public MaterialBase() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MaterialBase that = (MaterialBase) o;
        // Objects.equals lets two null visibility params count as equal.
        return layerIndex == that.layerIndex
                && Objects.equals(visibleParams, that.visibleParams);
    }

    @JsonIgnore
    public AreaF getFixedPreviewAreaF() {
        return previewAreaF != null ? previewAreaF : visibleParams.area;
    }

    @Override
    public VisibleParams getVisibleParams() {
        return visibleParams;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), layerIndex, visibleParams);
    }

    @Override
    public String toString() {
        // Reports only id and layerIndex; the visibility params are left out.
        return "BaseMaterial{" +
                "id=" + id +
                ", layerIndex=" + layerIndex +
                '}';
    }

    public MaterialBase(int id, int layerIndex) {
        super(id);
        this.layerIndex = layerIndex;
    }

    @Override
    public MaterialBase clone() throws CloneNotSupportedException {
        MaterialBase clone = (MaterialBase) super.clone();
        clone.visibleParams = new VisibleParams(visibleParams);
        return clone;
    }
}
