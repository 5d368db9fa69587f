/*
 * Root of the project items, which Jackson reads and writes polymorphically: the classTypeName
 * property holds ImageMaterial or CanvasBg and picks the subclass built on reading. Every item
 * carries an id, replace and lock flags and an optional preview area. Subclass equals and clone
 * methods call up to the ones here.
 */
package com.welnolix.background.remover.model.project.material;

import com.welnolix.background.remover.utils.graphics.AreaF;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "classTypeName")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ImageMaterial.class, name = "ImageMaterial"),
        @JsonSubTypes.Type(value = CanvasBg.class, name = "CanvasBg")
})
public abstract class ItemBase implements Cloneable {
    public int id;
    public boolean canReplace;
    public boolean locked;
    public AreaF previewAreaF;

    public ItemBase() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means items of different subclasses are never equal, even with
        // matching ids and flags.
        if (o == null || getClass() != o.getClass()) return false;
        ItemBase itemBase = (ItemBase) o;
        return id == itemBase.id
                && canReplace == itemBase.canReplace
                && locked == itemBase.locked
                && Objects.equals(previewAreaF, itemBase.previewAreaF);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, canReplace, locked, previewAreaF);
    }

    public ItemBase(int id) {
        this.id = id;
    }

    @Override
    public ItemBase clone() throws CloneNotSupportedException {
        // Shallow copy, so previewAreaF stays shared with the original.
        return (ItemBase) super.clone();
    }
}
