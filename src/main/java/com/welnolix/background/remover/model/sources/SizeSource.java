/*
 * Output size preset with width, height, id, display name and thumbnail asset names. Negative ids
 * mark the built-in presets, from -1 for custom to -4 for landscape, and zero or above marks
 * normal sizes. Equality and hashing use id only. Thumbnail paths point into the app's bundled
 * assets under image/, and the circle and normal variants fall back to thumb when unset.
 */
package com.welnolix.background.remover.model.sources;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;

import java.util.Objects;

public class SizeSource {
    public int w, h, id;
    public String name;
    public String thumb, circleThumb, normalThumb;

    @JsonIgnore
    public static SizeSource createCustomSize() {
        // id -1 is what isCustom tests; 2000 by 2000 is only the starting size.
        SizeSource customSource = new SizeSource(2000, 2000, -1,
                App.instance.getString(R.string.custom_size));
        customSource.normalThumb = "size_icon_1.png";
        return customSource;
    }

    @JsonIgnore
    public static SizeSource createSquareSize() {
        SizeSource preset = new SizeSource(2000, 2000, -2,
                App.instance.getString(R.string.square_size));
        preset.normalThumb = "size_icon_2.png";
        return preset;
    }

    @JsonIgnore
    public static SizeSource createPortraitSize() {
        SizeSource preset = new SizeSource(900, 1600, -3,
                App.instance.getString(R.string.portrait_size));
        preset.normalThumb = "size_icon_3.png";
        return preset;
    }

    @JsonIgnore
    public static SizeSource createLandscapeSize() {
        SizeSource preset = new SizeSource(1600, 900, -4,
                App.instance.getString(R.string.landscape_size));
        preset.normalThumb = "size_icon_4.png";
        return preset;
    }

    @JsonIgnore
    public String getThumbPath() {
        return "file:///android_asset/image/" + thumb;
    }

    public SizeSource() {
    }

    @JsonIgnore
    public float getAspect() {
        // Float division, for example 900 / 1600 gives 0.5625; h of 0 gives infinity, or NaN when
        // w is also 0.
        return w * 1.0f / h;
    }

    @JsonIgnore
    public float getArea() {
        // The product is computed in int and then widened, for example 2000 * 2000 gives
        // 4000000.0.
        return w * h;
    }

    public SizeSource(int w, int h, int id, String name) {
        this.w = w;
        this.h = h;
        this.id = id;
        this.name = name;
    }

    @JsonIgnore
    public boolean isNormal() {
        return id >= 0;
    }

    @JsonIgnore
    public boolean isCustom() {
        return id == -1;
    }

    @Override
    public String toString() {
        return "SizeSource{" +
                "w=" + w +
                ", h=" + h +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the id is compared, so two sizes with the same id but different dimensions or names
        // are equal.
        if (o == null || SizeSource.class != o.getClass()) return false;
        SizeSource that = (SizeSource) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @JsonIgnore
    public String getCircleThumbPath() {
        return "file:///android_asset/image/" + (circleThumb == null ? thumb : circleThumb);
    }

    @JsonIgnore
    public String getNormalThumbPath() {
        return "file:///android_asset/image/" + (normalThumb == null ? thumb : normalThumb);
    }
}
